package com.valdalin.nest.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.valdalin.nest.JNestManager;
import com.valdalin.nest.ui.main.MyStoryThumbnailLayout.EmotionIconUse;
import com.valdalin.nest.ui.main.MyStoryThumbnailLayout.EmotionList;
import com.valdalin.nest.utility.NestDebug;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class JCustomFunction {
	public static Activity _superActivity;
	public static Activity _currentActivity;

	private static final String PREFS_NAME = "nest";
	private static final String PREF_LOCATION_AGREEMENT = "location_agreement";
	private static final String PREF_EMAIL_TIME = "email_time";
	private static final String PREF_EMAILVERI_TIME = "emailveri_time";
	// The e-mail prompts come at most once a day.
	private static final long PROMPT_INTERVAL = 24L * 60 * 60 * 1000;

	private static Bitmap _userImage;
	private static HashMap<String, Bitmap> _imageMap = new HashMap<String, Bitmap>();

	public enum LocationAgreementValue
	{
		NotYet,
		Yes,
		No
	}

	private static Activity GetContext()
	{
		return _superActivity != null ? _superActivity : _currentActivity;
	}

	// ------------------------------------------------------------------ resources and strings

	public static int GetResourceID(String name, String defType)
	{
		return GetContext().getResources().getIdentifier(name, defType, GetContext().getPackageName());
	}

	public static String JGetString(String key)
	{
		return GetContext().getResources().getString(GetResourceID(key, "string"));
	}

	public static String JGetWebInviteUrl(String userID)
	{
		return String.format(JGetString("nest_url_invite"), userID);
	}

	public static String JGetTermsUrl(String path)
	{
		return JGetString("nest_url_terms") + path;
	}

	public static int GetPixel(int dp)
	{
		float density = GetContext().getResources().getDisplayMetrics().density;
		return (int)(dp * density + 0.5f);
	}

	public static File GetExternalDir()
	{
		return GetContext().getExternalFilesDir(null);
	}

	public static String GetTimeString(long time)
	{
		return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(new Date(time));
	}

	public static boolean IsOnlySpaceString(String text)
	{
		return text.trim().length() == 0;
	}

	// ------------------------------------------------------------------ dialogs

	public static void ShowMessageBox(String title, String msg, String positive, String negative, DialogInterface.OnClickListener onPositive)
	{
		ShowMessageBox(title, msg, positive, negative, onPositive, null);
	}

	/**
	 * An alert on the current activity, shown on the UI thread; a null label means no such button.
	 */
	public static void ShowMessageBox(final String title, final String msg, final String positive, final String negative,
			final DialogInterface.OnClickListener onPositive, final DialogInterface.OnClickListener onNegative)
	{
		final Activity activity = _currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setMessage(msg);
				if(positive != null)
				{
					builder.setPositiveButton(positive, onPositive);
				}
				if(negative != null)
				{
					builder.setNegativeButton(negative, onNegative);
				}
				builder.show();
			}
		});
	}

	// ------------------------------------------------------------------ images

	/**
	 * Pressed, selected and normal states from drawable names; a name with the language's suffix
	 * (e.g. find_search_btn_ko) is taken first when the app has it.
	 */
	public static StateListDrawable LocalizingButtonSelector(String normal, String pressed, String selected)
	{
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, GetLocalizedDrawable(pressed));
		if(selected != null)
		{
			selector.addState(new int[] { android.R.attr.state_selected }, GetLocalizedDrawable(selected));
		}
		selector.addState(new int[0], GetLocalizedDrawable(normal));
		return selector;
	}

	private static Drawable GetLocalizedDrawable(String name)
	{
		int id = GetResourceID(name + "_" + Locale.getDefault().getLanguage(), "drawable");
		if(id == 0)
		{
			id = GetResourceID(name, "drawable");
		}
		return GetContext().getResources().getDrawable(id);
	}

	public static Bitmap GetScaledImage(Bitmap src, int width, int height)
	{
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/**
	 * A new bitmap with rounded corners; null for null.
	 */
	public static Bitmap GetRoundedCornerBitmap(Bitmap src, int radius)
	{
		if(src == null)
		{
			return null;
		}
		Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);
		return output;
	}

	/**
	 * The sign-up picture taken or picked by the game activity; null when none.
	 */
	public static void setUserImage(Bitmap image)
	{
		_userImage = image;
	}

	public static Bitmap getUserImage()
	{
		return _userImage;
	}

	/**
	 * A new bitmap each call (callers recycle it): the default avatar picture.
	 */
	public static Bitmap GetDefaultAvatarImage()
	{
		return BitmapFactory.decodeResource(GetContext().getResources(), GetResourceID("avatar_default", "raw"));
	}

	/**
	 * A new bitmap each call (callers recycle it): the sign-up picture with rounded corners, or the default avatar.
	 */
	public static Bitmap GetAvatarImage()
	{
		Bitmap image = getUserImage();
		return image == null ? GetDefaultAvatarImage() : GetRoundedCornerBitmap(image, 10);
	}

	/**
	 * The icon of a story's emotion (1 to 16); null for any other id.
	 */
	public static Bitmap GetMyStoryEmotionImage(int emotionID)
	{
		EmotionList emotion = EmotionList.fromInteger(emotionID);
		if(emotion == null)
		{
			return null;
		}
		return BitmapFactory.decodeResource(GetContext().getResources(), GetResourceID(EmotionList.toFileName(emotion, EmotionIconUse.EI_NEST), "drawable"));
	}

	public static void SetImageAsync(ImageView imageView, String avatarPicture)
	{
		SetAvatarImageAsync(imageView, null, avatarPicture);
	}

	/**
	 * Loads the picture at that url off the UI thread and shows it (the loading image meanwhile,
	 * when given); pictures stay in a map until ClearImageMap. No url: the default avatar.
	 */
	public static void SetAvatarImageAsync(final ImageView imageView, Bitmap loadingImage, final String avatarPicture)
	{
		Bitmap cached;
		synchronized(_imageMap)
		{
			cached = _imageMap.get(avatarPicture);
		}
		imageView.setTag(avatarPicture);
		if(avatarPicture.length() == 0)
		{
			cached = GetDefaultAvatarImage();
		}
		if(cached != null)
		{
			imageView.setImageBitmap(cached);
			return;
		}
		if(loadingImage != null)
		{
			imageView.setImageBitmap(loadingImage);
		}
		new Thread(new Runnable() {
			public void run() {
				final Bitmap image = LoadImage(avatarPicture);
				if(image == null)
				{
					return;
				}
				synchronized(_imageMap)
				{
					_imageMap.put(avatarPicture, image);
				}
				JNestManager.Post(new Runnable() {
					public void run() {
						// The view may show another user's picture by now.
						if(avatarPicture.equals(imageView.getTag()))
						{
							imageView.setImageBitmap(image);
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap LoadImage(String url)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection)new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			Bitmap image = BitmapFactory.decodeStream(in);
			in.close();
			return image;
		}
		catch(Exception e)
		{
			NestDebug.Log("Image load failed: " + url + " " + e);
			return null;
		}
		finally
		{
			if(connection != null)
			{
				connection.disconnect();
			}
		}
	}

	public static void ClearImageMap()
	{
		synchronized(_imageMap)
		{
			_imageMap.clear();
		}
	}

	// ------------------------------------------------------------------ stored settings

	private static SharedPreferences GetPreferences()
	{
		return GetContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static LocationAgreementValue CheckLocationAgreement()
	{
		return LocationAgreementValue.valueOf(GetPreferences().getString(PREF_LOCATION_AGREEMENT, LocationAgreementValue.NotYet.name()));
	}

	public static void SetLocationAgreement(boolean agreed)
	{
		GetPreferences().edit().putString(PREF_LOCATION_AGREEMENT, (agreed ? LocationAgreementValue.Yes : LocationAgreementValue.No).name()).commit();
	}

	/**
	 * Whether to ask for a missing e-mail now (once a day).
	 */
	public static boolean CheckEmail()
	{
		return CheckPromptTime(PREF_EMAIL_TIME);
	}

	/**
	 * Whether to ask for the certification of the e-mail now (once a day).
	 */
	public static boolean CheckEmailVeri()
	{
		return CheckPromptTime(PREF_EMAILVERI_TIME);
	}

	private static boolean CheckPromptTime(String key)
	{
		long now = System.currentTimeMillis();
		if(now - GetPreferences().getLong(key, 0) < PROMPT_INTERVAL)
		{
			return false;
		}
		GetPreferences().edit().putLong(key, now).commit();
		return true;
	}
}
