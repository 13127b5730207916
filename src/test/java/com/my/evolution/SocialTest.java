/*
 * Exercises MainActivity's social calls for Facebook and Vkontakte through the MCSFacebook and
 * MCSVKontakte singletons. A test signs in by giving a singleton a person and friends, then calls
 * the activity. It then compares the IOSCallNetwork Unity messages with JSON built by ok and
 * error.
 */
package com.my.evolution;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.facebook.LoggingBehavior;
import com.facebook.Settings;
import com.my.mcsocial.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
	private static final String[] NETWORKS = {"Facebook", "Vkontakte"};
	private MainActivity a;

	@Before
	public void setUp()
	{
		// Clears both persons so that no sign-in from another test carries over.
		MCSFacebook.instance().setPerson(null, null);
		MCSVKontakte.instance().setPerson(null, null);
		// Debug logging with APP_EVENTS makes the SDK log the events that
		// facebookEventsReachTheSdk reads.
		Settings.setIsDebugEnabled(true);
		Settings.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		a = Launch.start();
	}

	/**
	 * Any name other than Facebook picks Vkontakte.
	 */
	private static MCSocial signIn(String name, String nick, MCSUser... friends)
	{
		MCSocial s = name.equals("Facebook") ? MCSFacebook.instance() : MCSVKontakte.instance();
		s.setPerson(new MCSUser("me", nick, "", "me.png"), List.of(friends));
		return s;
	}

	private static List<String> got(String what)
	{
		return Launch.messages("IOSCallNetwork" + what);
	}

	/**
	 * Builds one expected message per item, each holding socialId and data.
	 */
	private static List<String> ok(String name, Object... data) throws Exception
	{
		List<String> result = new ArrayList<>();
		for (Object item : data)
		{
			result.add(new JSONObject().put("socialId", name).put("data", item).toString());
		}
		return result;
	}

	/**
	 * The error names the failed action by its IOSCallNetwork method.
	 */
	private static List<String> error(String name, String action, String text) throws Exception
	{
		return List.of(new JSONObject().put("socialId", name).put("action", "IOSCallNetwork" + action).put("error", text).toString());
	}

	@Test
	public void authorizationLogsInAndOutAndDropsTheProfile() throws Exception
	{
		for (String n : NETWORKS)
		{
			ShadowLog.clear();
			a.getSocialAuthorization(n);
			signIn(n, "neo");
			a.getSocialAuthorizationStatus(n);
			a.getSocialAuthorization(n);
			a.getSocialAuthorization(n);
			a.getSocialUserName(n);
			a.logoutCurrentUser(n);
			a.getSocialAuthorizationStatus(n);
			signIn(n, "trinity");
			a.getSocialAuthorization(n);
			a.getSocialUserName(n);
			// The first authorization, made before any person exists, gives only the error. Status
			// is false both before authorizing and after logout. The three later authorizations
			// each answer true, and the name after logout is the new person's.
			assertEquals(error(n, "Authorization", "No account to sign in to " + n), got("Error"));
			assertEquals(ok(n, "true", "true", "true"), got("Authorization"));
			assertEquals(ok(n, "false", "false"), got("AuthorizationStatus"));
			assertEquals(ok(n, "neo", "trinity"), got("UserName"));
		}
		ShadowLog.clear();
		// Twitter is not a known network: authorization fails and status answers false.
		a.getSocialAuthorization("Twitter");
		a.getSocialAuthorizationStatus("Twitter");
		assertEquals(error("Twitter", "Authorization", "Invalid network"), got("Error"));
		assertEquals(ok("Twitter", "false"), got("AuthorizationStatus"));
	}

	@Test
	public void accessTokenAndSecretComeFromTheSession() throws Exception
	{
		for (String n : NETWORKS)
		{
			ShadowLog.clear();
			a.getSocialAccessToken(n);
			var s = signIn(n, "neo");
			a.getSocialAuthorization(n);
			a.getSocialAccessToken(n);
			a.getSocialAccessSecret(n);
			// A token asked for before sign-in fails; after authorization, token and secret match
			// the session's auth info.
			assertEquals(error(n, "AccessToken", "Invalid auth info"), got("Error"));
			assertEquals(ok(n, s.getAuthInfo().accessToken()), got("AccessToken"));
			assertEquals(ok(n, s.getAuthInfo().tokenSecret()), got("AccessSecret"));
		}
	}

	@Test
	public void profileIsCachedAndFriendsAreListed() throws Exception
	{
		// Pictures get a square size of a third of the display width, in integer division; on a
		// 320 px wide display the suffix is ?width=106&height=106.
		int size = a.getWindowManager().getDefaultDisplay().getWidth() / 3;
		String pic = "?width=" + size + "&height=" + size;
		for (String n : NETWORKS)
		{
			ShadowLog.clear();
			a.getSocialFriendsList(n);
			signIn(n, "neo");
			a.getSocialAuthorization(n);
			a.getSocialUserId(n);
			// A new person is not fetched: the cached profile answers.
			signIn(n, "trinity", new MCSUser("f1", "ann", "Ann Lee", "f1.png"), new MCSUser("f2", "bob", "", "f2.png"));
			a.getSocialUserName(n);
			a.getSocialUserPicture(n);
			a.getSocialAuthorization(n);
			a.getSocialFriendsList(n);
			// Friends are listed under their full name, or under their nick when the name is empty
			// (bob), each picture with the same size suffix.
			assertEquals(error(n, "FriendsList", "Not logged in to " + n), got("Error"));
			assertEquals(ok(n, "me"), got("UserId"));
			assertEquals(ok(n, "neo"), got("UserName"));
			assertEquals(ok(n, "me.png" + pic), got("UserPicture"));
			JSONArray friends = new JSONArray()
				.put(new JSONObject().put("id", "f1").put("name", "Ann Lee").put("pic", "f1.png" + pic))
				.put(new JSONObject().put("id", "f2").put("name", "bob").put("pic", "f2.png" + pic));
			assertEquals(ok(n, friends), got("FriendsList"));
		}
	}

	@Test
	public void postsToTheWallWithAndWithoutDialog()
	{
		for (String n : NETWORKS)
		{
			var s = signIn(n, "neo");
			a.getSocialAuthorization(n);
			a.socialPostToWall(n, "Title", "Cap", "Desc", "link", "img", false);
			a.socialPostToWall(n, "Title", "Cap", "Shown", "link", "img", true);
			var d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Shown", shadowOf(d).getMessage().toString());
			// The post without a dialog goes out at once; the dialog's post waits for OK, so one
			// post is counted while the dialog shows.
			assertEquals(1, s.posts().size());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Launch.idle();
			var p = s.posts().get(0);
			// The first post's message is the description, its name is the title and its
			// description is empty. Both posts get ids, and the ids differ.
			assertEquals(List.of("Desc", "Title", "", "Shown"), List.of(p.message, p.name, p.description, s.posts().get(1).message));
			assertTrue(p.postId() != null && !p.postId().equals(s.posts().get(1).postId()));
		}
	}

	@Test
	public void facebookEventsReachTheSdk()
	{
		// The launch is expected to have logged fb_mobile_activate_app already; these two calls
		// add the other events.
		a.facebookRegistrationComplete();
		a.facebookTutorialComplete();
		String events = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").toString();
		for (String name : List.of("fb_mobile_activate_app", "fb_mobile_complete_registration", "fb_mobile_tutorial_completion"))
		{
			assertTrue(name, events.contains("\"_eventName\":\"" + name + "\""));
		}
	}
}
