package com.valdalin.nest.ui;

import java.util.ArrayList;

import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.AndroidUIController.UIType;

/**
 * Hands each event of the core to every registered observer, on the caller's thread.
 */
public class EventSubject {
	private static EventSubject _instance;

	private ArrayList<UIType> _types = new ArrayList<UIType>();
	private ArrayList<EventObserver> _observers = new ArrayList<EventObserver>();

	public static synchronized EventSubject SharedInstance()
	{
		if(_instance == null)
		{
			_instance = new EventSubject();
		}
		return _instance;
	}

	public synchronized void registerObserver(UIType type, EventObserver observer)
	{
		if(!_observers.contains(observer))
		{
			_types.add(type);
			_observers.add(observer);
		}
	}

	public synchronized void removeObserver(UIType type, EventObserver observer)
	{
		int i = _observers.indexOf(observer);
		if(i >= 0)
		{
			_types.remove(i);
			_observers.remove(i);
		}
	}

	public void Notify(JTypes.EventType eventType, String[] paramContainer, long requestID)
	{
		EventObserver[] observers;
		synchronized(this)
		{
			// A copy, because an observer may register or remove observers while it handles the event.
			observers = _observers.toArray(new EventObserver[_observers.size()]);
		}
		for(EventObserver observer : observers)
		{
			// One removed by an earlier observer of this event gets it no more.
			if(IsRegistered(observer))
			{
				observer.Update(eventType, paramContainer, requestID);
			}
		}
	}

	private synchronized boolean IsRegistered(EventObserver observer)
	{
		return _observers.contains(observer);
	}
}
