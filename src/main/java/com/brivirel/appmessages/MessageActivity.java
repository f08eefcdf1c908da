/*
 * Reads the CampainHolder and CampainMessage parcelled into its intent and picks a screen: the
 * image layout for an image message, otherwise a text layout under a dialog. RATE campaigns get
 * the star rating dialog and the rest get a plain dialog. Every way out ends in finish, so the
 * activity lives only as long as its message. openLink reports the click to MessagesManager before
 * it opens rightButtonUrl. A low rating swaps the rate dialog for the support dialog, whose button
 * opens an e-mail chooser.
 */
package com.brivirel.appmessages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the message that CampaignHandler chose: an image promo, a text promo, or the rate dialog,
 * whose low ratings lead to the support e-mail. Opening the message's link is reported as a click.
 */
public class MessageActivity extends Activity {

    // Ratings from this value up lead to the store, lower ones to the support dialog
    private static final int GOOD_RATING = 4;

    /**
     * Both come from the intent extras in onCreate and must be present under these keys; every
     * screen reads them.
     */
    private CampainHolder holder;
    private CampainMessage message;

    /**
     * Shared by the negative buttons, so dismissing any dialog also ends the activity.
     */
    private final DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * Back or an outside touch cancels a dialog without any click. This listener closes the
     * activity then, so no empty screen stays behind.
     */
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        holder = getIntent().getParcelableExtra("CampainHolder");
        // The same key names the message in the handler message that reportClick builds.
        message = getIntent().getParcelableExtra("CampainMessage");

        if (message.isImage) {
            showImage();
        } else {
            // The text layout is set first as the backdrop that the dialog appears over.
            setContentView(ResourceIds.LayoutIds.appmessages_activity_text);
            if (holder.campaignType == MessageType.RATE) {
                showStarsDialog();
            } else {
                showTextDialog();
            }
        }
    }

    private void showImage() {
        setContentView(ResourceIds.LayoutIds.appmessages_activity_image);
        // isPortrait records which image was cached, so this picks the holder whose URL ImageCache
        // holds.
        CampainImageHolder image = message.isPortrait ? message.portraitImage : message.landscapeImage;
        ((ImageView) findViewById(ResourceIds.ViewIds.appmessages_image))
                .setImageBitmap(ImageCache.getInstance().loadCachedImage(image.imageUrl));
        // A tap anywhere on the image layout counts as the action. Only the close view dismisses
        // without a report.
        findViewById(ResourceIds.ViewIds.appmessages_image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink();
            }
        });
        findViewById(ResourceIds.ViewIds.appmessages_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showTextDialog() {
        new AlertDialog.Builder(this)
                .setTitle(message.title)
                .setMessage(message.text)
                .setPositiveButton(message.actionButtonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLink();
                    }
                })
                .setNegativeButton(message.closeButtonLabel, closeListener)
                .setOnCancelListener(cancelListener)
                .show();
    }

    private void showStarsDialog() {
        View view = getLayoutInflater().inflate(ResourceIds.LayoutIds.appmessages_dialog_stars, null);
        ((TextView) view.findViewById(ResourceIds.ViewIds.appmessages_starts_message))
                .setText(ResourceIds.StringIds.rate_dialog_message);
        final RatingBar ratingBar = view.findViewById(ResourceIds.ViewIds.appmessages_starts_rating);
        // defaultStarsCount presets the bar. With 5, a plain press on Rate reaches openLink, since
        // 5 is at least GOOD_RATING.
        ratingBar.setRating(holder.defaultStarsCount);

        new AlertDialog.Builder(this)
                .setTitle(message.title)
                .setMessage(message.text)
                .setView(view)
                .setPositiveButton(ResourceIds.StringIds.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getRating returns a float, so 3.5 stars is below 4 and leads to support,
                        // while 4.0 and up opens the link.
                        if (ratingBar.getRating() >= GOOD_RATING) {
                            Toast.makeText(MessageActivity.this, ResourceIds.StringIds.rate_thanks, Toast.LENGTH_SHORT).show();
                            openLink();
                        } else {
                            // finish is not called on this path, so the activity stays alive
                            // beneath the support dialog.
                            showSupportDialog();
                        }
                    }
                })
                .setNegativeButton(ResourceIds.StringIds.no_thanks, closeListener)
                .setOnCancelListener(cancelListener)
                .show();
    }

    private void showSupportDialog() {
        new AlertDialog.Builder(this)
                .setTitle(ResourceIds.StringIds.support)
                .setMessage(ResourceIds.StringIds.support_dialog_message)
                .setPositiveButton(ResourceIds.StringIds.support, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A mailto: URI with no address limits the chooser to apps that handle
                        // mailto: and leaves the recipient for the user to fill in.
                        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                        mail.putExtra(Intent.EXTRA_SUBJECT, getString(ResourceIds.StringIds.support_subject));
                        mail.putExtra(Intent.EXTRA_TEXT, getString(ResourceIds.StringIds.support_message));
                        startActivity(Intent.createChooser(mail, getString(ResourceIds.StringIds.support)));
                        // The chooser is started before finish, so it stays open after this
                        // activity ends.
                        finish();
                    }
                })
                .setNegativeButton(ResourceIds.StringIds.no_thanks, closeListener)
                .setOnCancelListener(cancelListener)
                .show();
    }

    // Reports the click, then opens the campaign's link (the store page or the promoted app)
    private void openLink() {
        // reportClick only queues a message for the campaign thread, so it returns at once, and
        // the link opens right after.
        MessagesManager.getInstance().reportClick(holder, message);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.rightButtonUrl)));
        finish();
    }
}
