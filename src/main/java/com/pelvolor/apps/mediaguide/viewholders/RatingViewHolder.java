/*
 * Runs an in-list prompt asking whether the user enjoys the app, as a small state machine keyed on
 * the text shown in the message view. Yes and No clicks compare that text with string resources to
 * choose the next step: a store review link, a feedback email or a closing message. Every branch
 * that acts reports an analytics event. The final steps mark the prompt as seen in the activity
 * preferences and post "updateListsAdapter" on the bus.
 */
package com.pelvolor.apps.mediaguide.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvolor.apps.mediaguide.Analytics;
import com.pelvolor.apps.mediaguide.MainActivity;
import com.pelvolor.apps.mediaguide.R;
import com.pelvolor.apps.mediaguide.events.BusProvider;

public class RatingViewHolder extends BaseViewHolder implements View.OnClickListener {

  private Button yesBtn;

  private Button noBtn;

  /**
   * Used for string lookups, analytics, intents and preferences; the constructor doesn't assign
   * it, so setContext must run before any click.
   */
  private Context context;

  private TextView message;


  public RatingViewHolder(View view, Context context) {
    super(view, context);

    yesBtn = (Button) view.findViewById(R.id.askRatingYesBtn);
    yesBtn.setOnClickListener(this);
    noBtn = (Button) view.findViewById(R.id.askRatingNoBtn);
    noBtn.setOnClickListener(this);
    message = (TextView) view.findViewById(R.id.askRatingMessageTxt);
  }

  /**
   * Events are sent only when the context is an Activity; for any other Context type the event is
   * dropped without notice.
   */
  private void reportRatingViewAnalytics(String category, String action) {
    if (context instanceof Activity) {
      Analytics.getInstance().triggerEvent((Activity) context, "RatingView",
          category, action);
    }
  }

  /**
   * Builds a send intent addressed to the given recipients and wraps it in a chooser titled
   * pick_email_app, so the user picks the mail app.
   */
  private void sendEmail(String[] emailAddress, String messageSubject) {
    final Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setData(Uri.parse("mailto:"));
    intent.setType("plain/text");
    intent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
    intent.putExtra(Intent.EXTRA_SUBJECT, messageSubject);
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.pick_email_app)));
  }

  /**
   * Writes seenAskRating=true with commit(), which saves synchronously, then posts a string event
   * on the bus. The cast requires the context to be a MainActivity, or it throws
   * ClassCastException.
   */
  private void setCellAsSeen() {
    ((MainActivity) context).getPreferences(Context.MODE_PRIVATE)
        .edit()
        .putBoolean("seenAskRating", true)
        .commit();

    BusProvider.getInstance().post("updateListsAdapter");
  }

  public Context getContext() {
    return context;
  }

  public TextView getMessage() {
    return this.message;
  }

  public Button getNoBtn() {
    return this.noBtn;
  }

  public Button getYesBtn() {
    return this.yesBtn;
  }

  /**
   * Flow from the starting text enjoying_media_guide: Yes shows leave_review, then Yes opens
   * app_store_url and No shows wont_ask_again, and both mark the prompt seen. No at the start
   * shows like_send_email, then Yes opens the email chooser with subject not_enjoying and No shows
   * wont_ask_again, and both mark the prompt seen. Text that matches no step does nothing.
   */
  @Override
  public void onClick(View view) {
    switch(view.getId()) {
      case R.id.askRatingNoBtn:
        if (message.getText().toString().equals(context.getString(R.string.enjoying_media_guide))) {
          // User is NOT enjoying app
          reportRatingViewAnalytics(context.getString(R.string.enjoying_media_guide),
              context.getString(R.string.no));
          // next step is send email with user bug/complaint
          message.setText(context.getString(R.string.like_send_email));
        } else if(message.getText().toString().equals(context.getString(R.string.like_send_email))) {
            reportRatingViewAnalytics(context.getString(R.string.like_send_email),
                context.getString(R.string.no));
            // just hide the cell and dont ask questions again
          message.setText(R.string.wont_ask_again);
          setCellAsSeen();
        } else  if (message.getText().toString().equals(context.getString(R.string.leave_review))) {
          reportRatingViewAnalytics(context.getString(R.string.leave_review),
              context.getString(R.string.no));
          // just hide the cell and dont ask questions again
          message.setText(R.string.wont_ask_again);
          setCellAsSeen();
        }
        break;
      case R.id.askRatingYesBtn:
        if (message.getText().toString().equals(context.getString(R.string.enjoying_media_guide))) {
          reportRatingViewAnalytics(context.getString(R.string.enjoying_media_guide),
              context.getString(R.string.yes));
          // next step is ask if user wants to rate app on store
          message.setText(R.string.leave_review);
        } else if(message.getText().toString().equals(context.getString(R.string.leave_review))) {
          reportRatingViewAnalytics(context.getString(R.string.leave_review),
              context.getString(R.string.yes));
          final Intent rateActivity = new Intent(Intent.ACTION_VIEW,
              Uri.parse(context.getString(R.string.app_store_url)));
          context.startActivity(rateActivity);
          setCellAsSeen();
        } else if(message.getText().toString().equals(context.getString(R.string.like_send_email))) {
          reportRatingViewAnalytics(context.getString(R.string.like_send_email),
              context.getString(R.string.yes));
          String[] emailAddress = {"feedback@app.example"};
          sendEmail(emailAddress, context.getString(R.string.not_enjoying));
          setCellAsSeen();
        }
        break;
    }
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setMessage(TextView message) {
    this.message = message;
  }

  public void setNoBtn(Button noBtn) {
    this.noBtn = noBtn;
  }

  public void setYesBtn(Button yesBtn) {
    this.yesBtn = yesBtn;
  }
}
