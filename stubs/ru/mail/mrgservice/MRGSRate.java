/*
 * Stand-in for MRGS's MRGSRate (the MRGS SDK, not available here): the rate alert (rate opens the
 * rate URL, feedback opens the form) and the feedback form (email, subject if asked, body), whose
 * send logs what was typed. Shown over the started activity.
 */
package ru.mail.mrgservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MRGSRate
{
	private String mUrl;
	private String mTitle = "Rate the app";
	private String mRate = "Rate";
	private String mFeedback = "Feedback";
	private String mCancel = "Cancel";
	private String mFeedbackTitle = "Feedback";
	private String mEmail = "Email";
	private String mSubject = "Subject";
	private String mBody = "Message";
	private String mSend = "Send";
	private boolean mWithSubject;

	public static MRGSRate create()
	{
		return new MRGSRate();
	}

	public void setRateURL(String url)
	{
		mUrl = url;
	}

	public void setAlertTitle(String text)
	{
		mTitle = text;
	}

	public void setAlertRateButton(String text)
	{
		mRate = text;
	}

	public void setAlertFeedbackButton(String text)
	{
		mFeedback = text;
	}

	public void setAlertCancelButton(String text)
	{
		mCancel = text;
	}

	public void setFeedBackTitle(String text)
	{
		mFeedbackTitle = text;
	}

	public void setFeedBackEmailTitle(String text)
	{
		mEmail = text;
	}

	public void setFeedBackSubjectTitle(String text)
	{
		mSubject = text;
	}

	public void setFeedBackBodyTitle(String text)
	{
		mBody = text;
	}

	public void setFeedBackSendButton(String text)
	{
		mSend = text;
	}

	public void setFeedBackSubject(boolean withSubject)
	{
		mWithSubject = withSubject;
	}

	// The feedback button is there when withFeedback.
	public void open(boolean withFeedback)
	{
		final Activity activity = MRGService.sActivity;
		AlertDialog.Builder alert = new AlertDialog.Builder(activity).setTitle(mTitle)
				.setPositiveButton(mRate, (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl))))
				.setNegativeButton(mCancel, null);
		if (withFeedback)
		{
			alert.setNeutralButton(mFeedback, (dialog, which) -> showFeedback());
		}
		alert.show();
	}

	public void showFeedback()
	{
		Activity activity = MRGService.sActivity;
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		EditText email = field(form, mEmail);
		EditText subject = mWithSubject ? field(form, mSubject) : null;
		EditText body = field(form, mBody);
		new AlertDialog.Builder(activity).setTitle(mFeedbackTitle).setView(form)
				.setPositiveButton(mSend, (dialog, which) -> MRGSLog.vp("feedback sent, email: " + email.getText()
						+ ", subject: " + (subject == null ? "" : subject.getText()) + ", body: " + body.getText()))
				.show();
	}

	private static EditText field(LinearLayout form, String label)
	{
		EditText field = new EditText(form.getContext());
		field.setHint(label);
		form.addView(field);
		return field;
	}
}
