/*
 * Checks JRequestProcedure's request ids and when its answers reach observers. Set-up clears
 * NestServer and JData, then starts NestManager with a plain activity. It registers an observer on
 * the shared EventSubject that records each event's type, parameters and request id, and tear-down
 * removes the observer again.
 */
package com.valdalin.nest.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valdalin.nest.NestManager;
import com.valdalin.nest.core.JTypes.EventType;
import com.valdalin.nest.server.NestServer;
import com.valdalin.nest.ui.AndroidUIController.UIType;
import com.valdalin.nest.ui.EventObserver;
import com.valdalin.nest.ui.EventSubject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The core's requests: their ids and when their answers come. */
@RunWith(RobolectricTestRunner.class)
public class JRequestProcedureTest {
	private final List<Object[]> _events = new ArrayList<Object[]>();
	private final EventObserver _observer = new EventObserver() {
		public void Update(EventType eventType, String[] paramContainer, long requestID) {
			_events.add(new Object[] { eventType, paramContainer, requestID });
		}
	};

	@Before
	public void SetUp() {
		NestServer.Reset();
		JData.Clear();
		NestManager.SharedInstance().Initialize(Robolectric.buildActivity(Activity.class).setup().get());
		// Posted work from initialization runs here, before the observer is registered, so _events
		// starts empty.
		shadowOf(Looper.getMainLooper()).idle();
		EventSubject.SharedInstance().registerObserver(UIType.UT_Main, _observer);
	}

	@After
	public void TearDown() {
		EventSubject.SharedInstance().removeObserver(UIType.UT_Main, _observer);
	}

	/** Ids are positive and unique, returned at once; the answers come later on the main looper, each with its request's id. */
	@Test
	public void RequestIdsAreUniqueAndAnswersComeLaterOnTheMainLooper() {
		long first = JRequestProcedure.CheckID("alice1");
		long second = JRequestProcedure.CheckEmail("alice@mail.example");
		assertTrue(first > 0 && second > 0);
		assertNotEquals(first, second);
		// The ids come back at once but nothing is delivered yet. Idling the main looper delivers
		// the answers in request order, each carrying its own id.
		assertTrue(_events.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EventType.ET_OnJoinIDOK, _events.get(0)[0]);
		assertEquals(first, _events.get(0)[2]);
		assertEquals(EventType.ET_OnJoinEMailOK, _events.get(1)[0]);
		assertEquals(second, _events.get(1)[2]);
	}
}
