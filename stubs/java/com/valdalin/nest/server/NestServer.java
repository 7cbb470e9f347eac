// Stand-in for the social (Nest) server: in-process and in memory; every answer is computed from what it was sent.
package com.valdalin.nest.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class NestServer {
	public static final int MIN_ID_LENGTH = 4;
	public static final int MAX_ID_LENGTH = 12;
	public static final int MIN_PWD_LENGTH = 6;
	public static final int MAX_PWD_LENGTH = 16;
	public static final int MAX_DENY_COUNT = 20;
	public static final int MAX_LIST_COUNT = 20;
	public static final double NEAR_KM = 5.0;

	public enum Result
	{
		OK, UnknownID, WrongPassword, QuitUser, DuplicatedID, InvalidLetters, InvalidLetterCount,
		DuplicatedEMail, InvalidEMail, UnknownEMail, NoEMail, InvalidPasswordLength, DenyLimit, Denied,
		Self, NoPicture, NoStory, AlreadySent
	}

	public enum Recommend
	{
		EquivalentLevel, HighLevel, OppositeGender, Near
	}

	/** What the server tells about a user, as seen by the asking user and for the asked game. */
	public static class Profile
	{
		public String userID, firstName, lastName, avatarPicture, gender, email, phoneNumber;
		public int newMsgCount, newCommentCount, newFollowerCount;
		public boolean isSetPassword, isSetEmail, isActivatedLocation, fmate;
		public boolean isFriend, isFollower, hasScore;
		public int socialScore;
		public long socialTime;
	}

	public static class Story
	{
		public int index, emotionID;
		public String owner, author, words;
		public long time;
	}

	/** One answer: its result, the values it lists, and what it brings about users and stories. */
	public static class Reply
	{
		public Result result = Result.OK;
		public String[] values = new String[0];
		public List<Profile> users = new ArrayList<Profile>();
		public Profile me;
		public String friendsOf;
		public String[] friends;
		public String gameCode;
		public String[] gameFriends;
		public List<Story> stories = new ArrayList<Story>();
		public Map<String, String> sns;

		Reply Fail(Result r) { result = r; return this; }
	}

	private static class Account
	{
		String userID, password, email = "", firstName = "", lastName = "", gender = "-1";
		String avatarPicture = "", phoneNumber = "", facebookID;
		boolean hasLocation;
		double latitude, longitude;
		HashSet<String> games = new HashSet<String>();
		HashMap<String, Integer> scores = new HashMap<String, Integer>();
		HashMap<String, Long> scoreTimes = new HashMap<String, Long>();
		HashMap<Integer, String> pictures = new HashMap<Integer, String>();
		int newFollowerCount, newMsgCount, newCommentCount;
		boolean isSetPassword, isSetEmail, isActivatedLocation = true, fmate, quit;
		ArrayList<String> follows = new ArrayList<String>();	// most recent first
		ArrayList<String> followers = new ArrayList<String>();	// most recent first
		ArrayList<String> denied = new ArrayList<String>();
	}

	private static NestServer _instance;

	private final LinkedHashMap<String, Account> _accounts = new LinkedHashMap<String, Account>();
	private final ArrayList<Story> _stories = new ArrayList<Story>();
	private final HashSet<String> _invitations = new HashSet<String>();
	private final Map<String, byte[]> _images = Collections.synchronizedMap(new HashMap<String, byte[]>());
	private int _lastStoryIndex;
	private int _lastImage;
	private HttpServer _http;

	public static synchronized NestServer SharedInstance()
	{
		if(_instance == null)
		{
			_instance = new NestServer();
		}
		return _instance;
	}

	/** Forgets everything (tests and the launcher start from an empty server). */
	public static synchronized void Reset()
	{
		if(_instance != null && _instance._http != null)
		{
			_instance._http.stop(0);
		}
		_instance = null;
	}

	// ------------------------------------------------------------------ settings of a test or the launcher

	/** Social scores come from the game's engine in the real game; here a test or the launcher sets them. */
	public synchronized void SetSocialScore(String userID, String gameCode, int score)
	{
		Account a = _accounts.get(userID);
		a.games.add(gameCode);
		a.scores.put(gameCode, score);
		a.scoreTimes.put(gameCode, System.currentTimeMillis());
	}

	/** An account of the partner service (accounts made by Join are not). */
	public synchronized void SetFMate(String userID, boolean fmate)
	{
		_accounts.get(userID).fmate = fmate;
	}

	/** An account whose password the user must set again (it still logs in with the old one). */
	public synchronized void SetPasswordUnset(String userID)
	{
		_accounts.get(userID).isSetPassword = false;
	}

	/** The user opened the link of the certification mail. */
	public synchronized void CertifyEmail(String userID)
	{
		_accounts.get(userID).isSetEmail = true;
	}

	/** The user left Nest. */
	public synchronized void Quit(String userID)
	{
		_accounts.get(userID).quit = true;
	}

	// ------------------------------------------------------------------ entry

	public synchronized Reply Login(String userID, String password, String gameCode)
	{
		Reply reply = new Reply();
		Account a = _accounts.get(userID);
		if(a == null) return reply.Fail(Result.UnknownID);
		if(a.quit) return reply.Fail(Result.QuitUser);
		if(!a.password.equals(password)) return reply.Fail(Result.WrongPassword);
		a.games.add(gameCode);
		return Session(reply, a, gameCode);
	}

	public synchronized Reply Join(String userID, String password, String year, String month, String day, String gender,
			String firstName, String lastName, String email, String greeting, byte[] png, int pngLength, String gameCode)
	{
		Reply reply = new Reply();
		Result r = CheckIDResult(userID);
		if(r == Result.OK && (password.length() < MIN_PWD_LENGTH || password.length() > MAX_PWD_LENGTH)) r = Result.InvalidPasswordLength;
		if(r == Result.OK) r = CheckEmailResult(email);
		if(r != Result.OK) return reply.Fail(r);

		Account a = new Account();
		a.userID = userID;
		a.password = password;
		a.isSetPassword = true;
		a.gender = gender;
		a.firstName = firstName;
		a.lastName = lastName;
		a.email = email;
		a.games.add(gameCode);
		if(png != null && pngLength > 0)
		{
			a.avatarPicture = StoreImage(userID, png, pngLength);
		}
		_accounts.put(userID, a);
		return Session(reply, a, gameCode);
	}

	public synchronized Reply CheckID(String userID)
	{
		Reply reply = new Reply();
		Result r = CheckIDResult(userID);
		if(r == Result.DuplicatedID)
		{
			reply.values = SuggestIDs(userID);
		}
		return reply.Fail(r);
	}

	public synchronized Reply CheckEmail(String email)
	{
		return new Reply().Fail(CheckEmailResult(email));
	}

	/** The reminder of the id: only the address of an account can ask for it. */
	public synchronized Reply EcertId(String email)
	{
		return new Reply().Fail(FindByEmail(email) == null ? Result.UnknownEMail : Result.OK);
	}

	/** The reminder of the password, by id, by e-mail or by both; the answer names the address it went to. */
	public synchronized Reply EcertPassword(String userID, String email)
	{
		Reply reply = new Reply();
		Account a;
		if(userID.length() == 0)
		{
			a = FindByEmail(email);
			if(a == null) return reply.Fail(Result.InvalidEMail);
		}
		else
		{
			a = _accounts.get(userID);
			if(a == null || a.quit) return reply.Fail(Result.UnknownID);
			if(a.email.length() == 0 || (email.length() != 0 && !a.email.equalsIgnoreCase(email))) return reply.Fail(Result.NoEMail);
		}
		reply.values = new String[] { a.email };
		return reply;
	}

	// ------------------------------------------------------------------ users

	public synchronized Reply UserInfo(String me, String userID, String gameCode)
	{
		Reply reply = new Reply();
		Account a = _accounts.get(userID);
		if(a == null || a.quit) return reply.Fail(Result.QuitUser);
		reply.users.add(ProfileOf(a, me, gameCode));
		if(userID.equals(me)) reply.me = reply.users.get(0);
		return reply;
	}

	/** A user found by Nest id: the id when found, nothing otherwise. */
	public synchronized Reply SearchUser(String me, String userID, String gameCode)
	{
		Reply reply = new Reply();
		Account a = _accounts.get(userID);
		if(a != null && !a.quit && !a.denied.contains(me))
		{
			reply.users.add(ProfileOf(a, me, gameCode));
			reply.values = new String[] { a.userID };
		}
		return reply;
	}

	public synchronized Reply EditInfo(String me, String email, String gender, String gameCode)
	{
		Reply reply = new Reply();
		Account a = _accounts.get(me);
		if(!a.email.equalsIgnoreCase(email))
		{
			Result r = CheckEmailResult(email);
			if(r != Result.OK) return reply.Fail(r);
			a.email = email;
			a.isSetEmail = false;
		}
		a.gender = gender;
		return Session(reply, a, gameCode);
	}

	public synchronized Reply SetPassword(String me, String password, String gameCode)
	{
		Reply reply = new Reply();
		if(password.length() < MIN_PWD_LENGTH || password.length() > MAX_PWD_LENGTH) return reply.Fail(Result.InvalidPasswordLength);
		Account a = _accounts.get(me);
		a.password = password;
		a.isSetPassword = true;
		return Session(reply, a, gameCode);
	}

	public synchronized Reply NewFollowerCount(String me, boolean seen, String gameCode)
	{
		Account a = _accounts.get(me);
		if(seen) a.newFollowerCount = 0;
		return Session(new Reply(), a, gameCode);
	}

	public synchronized Reply UploadImage(String me, int pictureIndex, byte[] data, int length)
	{
		Account a = _accounts.get(me);
		a.pictures.put(pictureIndex, StoreImage(me, data, length));
		return new Reply();
	}

	public synchronized Reply ChangeAvatar(String me, int pictureIndex, String gameCode)
	{
		Reply reply = new Reply();
		Account a = _accounts.get(me);
		String url = a.pictures.get(pictureIndex);
		if(url == null) return reply.Fail(Result.NoPicture);
		a.avatarPicture = url;
		return Session(reply, a, gameCode);
	}

	public synchronized Reply Locate(String me, double latitude, double longitude)
	{
		Account a = _accounts.get(me);
		a.hasLocation = true;
		a.latitude = latitude;
		a.longitude = longitude;
		return new Reply();
	}

	public synchronized Reply SendMessage(String me, String to, String text)
	{
		Reply reply = new Reply();
		Account a = _accounts.get(to);
		if(a == null || a.quit) return reply.Fail(Result.QuitUser);
		if(a.denied.contains(me)) return reply.Fail(Result.Denied);
		a.newMsgCount++;
		return reply;
	}

	// ------------------------------------------------------------------ follow graph

	public synchronized Reply Follow(String me, String userID, String gameCode)
	{
		Reply reply = new Reply();
		Account a = _accounts.get(userID);
		Account mine = _accounts.get(me);
		if(a == null || a.quit) return reply.Fail(Result.QuitUser);
		if(userID.equals(me)) return reply.Fail(Result.Self);
		if(a.denied.contains(me)) return reply.Fail(Result.Denied);
		if(!mine.follows.contains(userID))
		{
			mine.follows.add(0, userID);
			a.followers.add(0, me);
			a.newFollowerCount++;
		}
		mine.denied.remove(userID);
		return FriendLists(reply, mine, gameCode);
	}

	public synchronized Reply Unfollow(String me, String userID, String gameCode)
	{
		Reply reply = new Reply();
		Account a = _accounts.get(userID);
		if(a == null || a.quit) return reply.Fail(Result.QuitUser);
		Account mine = _accounts.get(me);
		mine.follows.remove(userID);
		a.followers.remove(me);
		return FriendLists(reply, mine, gameCode);
	}

	/** Denying a user ends the following both ways, and the user can't follow again. */
	public synchronized Reply DenyAdd(String me, String userID, String gameCode)
	{
		Reply reply = new Reply();
		Account a = _accounts.get(userID);
		Account mine = _accounts.get(me);
		if(a == null || a.quit) return reply.Fail(Result.QuitUser);
		if(userID.equals(me)) return reply.Fail(Result.Self);
		if(!mine.denied.contains(userID))
		{
			if(mine.denied.size() >= MAX_DENY_COUNT) return reply.Fail(Result.DenyLimit);
			mine.denied.add(0, userID);
		}
		mine.follows.remove(userID);
		mine.followers.remove(userID);
		a.follows.remove(me);
		a.followers.remove(me);
		return FriendLists(reply, mine, gameCode);
	}

	public synchronized Reply DenyList(String me, String gameCode)
	{
		Reply reply = new Reply();
		Account mine = _accounts.get(me);
		reply.values = mine.denied.toArray(new String[0]);
		AddProfiles(reply, mine.denied, me, gameCode);
		return reply;
	}

	public synchronized Reply DenyRemove(String me, String userID)
	{
		_accounts.get(me).denied.remove(userID);
		return new Reply();
	}

	public synchronized Reply FriendList(String me, String owner, String gameCode)
	{
		Reply reply = new Reply();
		Account a = _accounts.get(owner);
		if(a == null || a.quit) return reply.Fail(Result.QuitUser);
		reply.friendsOf = owner;
		reply.friends = Live(a.follows).toArray(new String[0]);
		AddProfiles(reply, Live(a.follows), me, gameCode);
		return reply;
	}

	/** The owner's friends who play the game (count 0: all of them), with their scores and the owner's. */
	public synchronized Reply GameFriendList(String me, String owner, String gameCode, int page, int count)
	{
		Reply reply = new Reply();
		Account a = _accounts.get(owner);
		if(a == null || a.quit) return reply.Fail(Result.QuitUser);
		ArrayList<String> players = new ArrayList<String>();
		for(String id : Live(a.follows))
		{
			if(_accounts.get(id).games.contains(gameCode)) players.add(id);
		}
		if(count > 0)
		{
			players = new ArrayList<String>(players.subList(Math.min(page * count, players.size()), Math.min((page + 1) * count, players.size())));
		}
		reply.gameCode = gameCode;
		reply.gameFriends = players.toArray(new String[0]);
		players.add(owner);
		AddProfiles(reply, players, me, gameCode);
		return reply;
	}

	/** Page (from 1) of the owner's followers, most recent first: the total count, then the ids. */
	public synchronized Reply FollowerList(String me, String owner, int page, int count, String gameCode)
	{
		Reply reply = new Reply();
		Account a = _accounts.get(owner);
		if(a == null || a.quit) return reply.Fail(Result.QuitUser);
		List<String> followers = Live(a.followers);
		int from = Math.min(Math.max(page - 1, 0) * count, followers.size());
		List<String> ids = followers.subList(from, Math.min(from + count, followers.size()));
		ArrayList<String> values = new ArrayList<String>();
		values.add(Integer.toString(followers.size()));
		values.addAll(ids);
		reply.values = values.toArray(new String[0]);
		AddProfiles(reply, ids, me, gameCode);
		return reply;
	}

	/** Users to offer as friends: not the user, not the user's friends, no deny either way; at most 20. */
	public synchronized Reply RecommendList(String me, Recommend type, String owner, String gameCode)
	{
		Reply reply = new Reply();
		final Account mine = _accounts.get(me);
		Account a = _accounts.get(owner);
		if(a == null || a.quit) return reply.Fail(Result.QuitUser);
		final int myScore = Score(mine, gameCode);
		ArrayList<Account> found = new ArrayList<Account>();
		for(Account o : _accounts.values())
		{
			if(o.quit || o == mine || mine.follows.contains(o.userID) || mine.denied.contains(o.userID) || o.denied.contains(me)) continue;
			boolean take = false;
			switch(type)
			{
			case EquivalentLevel: take = o.scores.containsKey(gameCode) && Math.abs(Score(o, gameCode) - myScore) <= Math.max(myScore / 5, 100); break;
			case HighLevel: take = Score(o, gameCode) > myScore; break;
			case OppositeGender: take = (mine.gender.equals("0") && o.gender.equals("1")) || (mine.gender.equals("1") && o.gender.equals("0")); break;
			case Near: take = mine.hasLocation && o.hasLocation && o.isActivatedLocation && Distance(mine, o) <= NEAR_KM; break;
			}
			if(take) found.add(o);
		}
		final String code = gameCode;
		if(type == Recommend.EquivalentLevel || type == Recommend.HighLevel || type == Recommend.Near)
		{
			final Recommend t = type;
			Collections.sort(found, new Comparator<Account>() {
				public int compare(Account x, Account y) {
					if(t == Recommend.Near) return Double.compare(Distance(mine, x), Distance(mine, y));
					if(t == Recommend.HighLevel) return Score(y, code) - Score(x, code);
					return Math.abs(Score(x, code) - myScore) - Math.abs(Score(y, code) - myScore);
				}
			});
		}
		ArrayList<String> ids = new ArrayList<String>();
		for(int i = 0; i < found.size() && i < MAX_LIST_COUNT; i++) ids.add(found.get(i).userID);
		reply.values = ids.toArray(new String[0]);
		AddProfiles(reply, ids, me, gameCode);
		return reply;
	}

	/** Links the user's Facebook id and tells which of the Facebook friends are Nest users. */
	public synchronized Reply FacebookFriends(String me, String myFacebookID, String[] facebookIDs, String gameCode)
	{
		Reply reply = new Reply();
		if(myFacebookID != null) _accounts.get(me).facebookID = myFacebookID; // a restored session has not read its own id
		reply.sns = new LinkedHashMap<String, String>();
		ArrayList<String> found = new ArrayList<String>();
		for(String fb : facebookIDs)
		{
			String userID = null;
			for(Account o : _accounts.values())
			{
				if(!o.quit && fb.equals(o.facebookID)) userID = o.userID;
			}
			reply.sns.put(fb, userID);
			if(userID != null) found.add(userID);
		}
		reply.values = found.toArray(new String[0]);
		AddProfiles(reply, found, me, gameCode);
		return reply;
	}

	// ------------------------------------------------------------------ address book

	public synchronized Reply AddrbookCollection(String me, String phoneNumber, String deviceID)
	{
		Account a = _accounts.get(me);
		a.phoneNumber = phoneNumber == null ? "" : phoneNumber;
		return new Reply();
	}

	/** Entries "name[[number": the Nest users among them become the user's friends; the answer gives how many were added and who they are. */
	public synchronized Reply AddrbookList(String me, String gameCode, String[] entries)
	{
		Reply reply = new Reply();
		Account mine = _accounts.get(me);
		int added = 0;
		ArrayList<String> values = new ArrayList<String>();
		values.add("0");
		ArrayList<String> numbers = new ArrayList<String>();
		for(String entry : entries)
		{
			String number = entry.substring(entry.indexOf("[[") + 2);
			for(Account o : _accounts.values())
			{
				if(o == mine || o.quit || o.phoneNumber.length() == 0 || !LocalNumber(o.phoneNumber).equals(LocalNumber(number))) continue;
				if(!mine.follows.contains(o.userID) && !o.denied.contains(me) && !mine.denied.contains(o.userID))
				{
					mine.follows.add(0, o.userID);
					o.followers.add(0, me);
					o.newFollowerCount++;
					added++;
				}
				values.add(o.userID);
				numbers.add(number);
			}
		}
		values.set(0, Integer.toString(added));
		reply.values = values.toArray(new String[0]);
		FriendLists(reply, mine, gameCode);
		for(int i = 1; i < values.size(); i++)
		{
			// after the friends' profiles: the number as the client sent it
			Profile p = ProfileOf(_accounts.get(values.get(i)), me, gameCode);
			p.phoneNumber = numbers.get(i - 1);
			reply.users.add(p);
		}
		return reply;
	}

	public synchronized Reply SmsInvitation(String me, String toPhone, String myPhone, String gameCode)
	{
		return new Reply().Fail(_invitations.add(me + "|" + toPhone + "|" + gameCode) ? Result.OK : Result.AlreadySent);
	}

	// ------------------------------------------------------------------ stories

	/** Newest first; a start of 0 reads from the newest, else from the story before that index. The last value tells whether more follow. */
	public synchronized Reply StoryRead(String me, String owner, int start, int count)
	{
		Reply reply = new Reply();
		ArrayList<String> values = new ArrayList<String>();
		boolean more = false;
		for(int i = _stories.size() - 1; i >= 0; i--)
		{
			Story s = _stories.get(i);
			if(!s.owner.equals(owner) || (start > 0 && s.index >= start)) continue;
			if(reply.stories.size() == count)
			{
				more = true;
				break;
			}
			reply.stories.add(Copy(s));
			values.add(Integer.toString(s.index));
		}
		values.add(more ? "true" : "false");
		reply.values = values.toArray(new String[0]);
		HashSet<String> authors = new HashSet<String>();
		for(Story s : reply.stories) authors.add(s.author);
		AddProfiles(reply, authors, me, null);
		return reply;
	}

	public synchronized Reply StoryWrite(String me, String owner, int emotionID, String text)
	{
		Story s = new Story();
		s.index = ++_lastStoryIndex;
		s.owner = owner;
		s.author = me;
		s.words = text;
		s.emotionID = emotionID;
		s.time = System.currentTimeMillis();
		_stories.add(s);
		Reply reply = new Reply();
		reply.stories.add(Copy(s));
		reply.values = new String[] { Integer.toString(s.index) };
		return reply;
	}

	public synchronized Reply StoryDelete(String me, String owner, int index)
	{
		Story s = FindStory(me, owner, index);
		if(s == null) return new Reply().Fail(Result.NoStory);
		_stories.remove(s);
		Reply reply = new Reply();
		reply.values = new String[] { Integer.toString(index) };
		return reply;
	}

	public synchronized Reply StoryChange(String me, String owner, int index, int emotionID)
	{
		Story s = FindStory(me, owner, index);
		if(s == null) return new Reply().Fail(Result.NoStory);
		s.emotionID = emotionID;
		Reply reply = new Reply();
		reply.stories.add(Copy(s));
		reply.values = new String[] { Integer.toString(index) };
		return reply;
	}

	// ------------------------------------------------------------------ helpers

	private Reply Session(Reply reply, Account a, String gameCode)
	{
		reply.me = ProfileOf(a, a.userID, gameCode);
		reply.users.add(reply.me);
		return FriendLists(reply, a, gameCode);
	}

	/** The user's friends, and those of them who play the game, with their profiles. */
	private Reply FriendLists(Reply reply, Account a, String gameCode)
	{
		List<String> friends = Live(a.follows);
		reply.friendsOf = a.userID;
		reply.friends = friends.toArray(new String[0]);
		ArrayList<String> players = new ArrayList<String>();
		for(String id : friends)
		{
			if(_accounts.get(id).games.contains(gameCode)) players.add(id);
		}
		reply.gameCode = gameCode;
		reply.gameFriends = players.toArray(new String[0]);
		AddProfiles(reply, friends, a.userID, gameCode);
		return reply;
	}

	private void AddProfiles(Reply reply, Iterable<String> ids, String me, String gameCode)
	{
		for(String id : ids)
		{
			Account a = _accounts.get(id);
			if(a != null) reply.users.add(ProfileOf(a, me, gameCode));
		}
	}

	private Profile ProfileOf(Account a, String me, String gameCode)
	{
		Profile p = new Profile();
		p.userID = a.userID;
		p.firstName = a.firstName;
		p.lastName = a.lastName;
		p.avatarPicture = a.avatarPicture;
		p.gender = a.gender;
		p.phoneNumber = a.phoneNumber;
		p.isFriend = a.followers.contains(me);
		p.isFollower = a.follows.contains(me);
		p.hasScore = gameCode != null && a.scores.containsKey(gameCode);
		p.socialScore = Score(a, gameCode);
		p.socialTime = p.hasScore ? a.scoreTimes.get(gameCode) : 0;
		if(a.userID.equals(me))
		{
			p.email = a.email;
			p.newMsgCount = a.newMsgCount;
			p.newCommentCount = a.newCommentCount;
			p.newFollowerCount = a.newFollowerCount;
			p.isSetPassword = a.isSetPassword;
			p.isSetEmail = a.isSetEmail;
			p.isActivatedLocation = a.isActivatedLocation;
			p.fmate = a.fmate;
		}
		else
		{
			p.email = "";
		}
		return p;
	}

	private static int Score(Account a, String gameCode)
	{
		Integer score = gameCode == null ? null : a.scores.get(gameCode);
		return score == null ? 0 : score;
	}

	private List<String> Live(List<String> ids)
	{
		ArrayList<String> live = new ArrayList<String>();
		for(String id : ids)
		{
			if(!_accounts.get(id).quit) live.add(id);
		}
		return live;
	}

	private Result CheckIDResult(String userID)
	{
		if(!Pattern.matches("[a-zA-Z0-9]*", userID)) return Result.InvalidLetters;
		if(userID.length() < MIN_ID_LENGTH || userID.length() > MAX_ID_LENGTH) return Result.InvalidLetterCount;
		if(IsTaken(userID)) return Result.DuplicatedID;
		return Result.OK;
	}

	private Result CheckEmailResult(String email)
	{
		if(email.indexOf(".") < 0 || email.indexOf("@") < 0) return Result.InvalidEMail;
		if(FindByEmail(email) != null) return Result.DuplicatedEMail;
		return Result.OK;
	}

	private boolean IsTaken(String userID)
	{
		for(String id : _accounts.keySet())
		{
			if(id.equalsIgnoreCase(userID)) return true;
		}
		return false;
	}

	/** Three free ids made from the taken one: a number added, the id cut where it would be too long. */
	private String[] SuggestIDs(String userID)
	{
		ArrayList<String> ids = new ArrayList<String>();
		for(int n = 1; ids.size() < 3; n++)
		{
			String suffix = Integer.toString(n);
			String base = userID.substring(0, Math.min(userID.length(), MAX_ID_LENGTH - suffix.length()));
			if(!IsTaken(base + suffix)) ids.add(base + suffix);
		}
		return ids.toArray(new String[0]);
	}

	private Account FindByEmail(String email)
	{
		for(Account a : _accounts.values())
		{
			if(!a.quit && a.email.length() != 0 && a.email.equalsIgnoreCase(email)) return a;
		}
		return null;
	}

	private Story FindStory(String me, String owner, int index)
	{
		for(Story s : _stories)
		{
			if(s.index == index && s.owner.equals(owner) && (s.author.equals(me) || s.owner.equals(me))) return s;
		}
		return null;
	}

	private static Story Copy(Story s)
	{
		Story c = new Story();
		c.index = s.index;
		c.emotionID = s.emotionID;
		c.owner = s.owner;
		c.author = s.author;
		c.words = s.words;
		c.time = s.time;
		return c;
	}

	/** The number without the country code 82, so 8210… and 010… match. */
	private static String LocalNumber(String number)
	{
		String digits = number.replaceAll("[^0-9]", "");
		return digits.startsWith("82") ? "0" + digits.substring(2) : digits;
	}

	private static double Distance(Account a, Account b)
	{
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLon = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	// ------------------------------------------------------------------ avatar pictures over HTTP

	private String StoreImage(String userID, byte[] data, int length)
	{
		String name = userID + "_" + (++_lastImage) + ".png";
		byte[] copy = new byte[length];
		System.arraycopy(data, 0, copy, 0, length);
		_images.put(name, copy);
		// Pictures are served by this process on the loopback address, at a port the system picks,
		// so these links open only on this device; a remote server would link to its own host.
		return "http://127.0.0.1:" + Http().getAddress().getPort() + "/avatar/" + name;
	}

	private HttpServer Http()
	{
		if(_http == null)
		{
			try
			{
				_http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			}
			catch(IOException e)
			{
				throw new IllegalStateException(e);
			}
			_http.createContext("/avatar/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					String path = exchange.getRequestURI().getPath();
					byte[] image = _images.get(path.substring(path.lastIndexOf('/') + 1));
					if(image == null)
					{
						exchange.sendResponseHeaders(404, -1);
					}
					else
					{
						exchange.getResponseHeaders().set("Content-Type", "image/png");
						exchange.sendResponseHeaders(200, image.length);
						OutputStream out = exchange.getResponseBody();
						out.write(image);
						out.close();
					}
					exchange.close();
				}
			});
			_http.start();
		}
		return _http;
	}
}
