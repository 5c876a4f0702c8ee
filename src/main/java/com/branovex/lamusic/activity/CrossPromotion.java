/*
 * Shows a dialog that cannot be cancelled, built from the promotion title, message, URL and button
 * labels stored through AppSettings. The positive button opens the URL and the negative one only
 * dismisses.
 */
package com.branovex.lamusic.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.branovex.lamusic.R;

public class CrossPromotion {

    public static void showPromotion(final Context context){
        try {
            String promoTitle, promoURL, promoYesString, promoNoString, promoMessageString;
            // All five values are read once, when the dialog is built, so values stored while it
            // is showing do not change it.
            promoTitle = new AppSettings().getPromoTitle(context);
            promoURL = new AppSettings().getPromoURL(context);
            promoYesString = new AppSettings().getPromoYes(context);
            promoNoString = new AppSettings().getPromoNo(context);
            promoMessageString = new AppSettings().getPromoMessage(context);

            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setTitle(promoTitle);
            alert.setIcon(R.mipmap.ic_launcher2);
            alert.setMessage(promoMessageString);

            alert.setPositiveButton(promoYesString, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(promoURL));
                        context.startActivity(marketIntent);

                    } catch (ActivityNotFoundException ae) {
                        // No store app: open the store's web page, or nothing when no app opens it.
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(promoURL.replace("market://", "https://play.google.com/store/apps/")));
                            context.startActivity(browserIntent);
                        } catch (ActivityNotFoundException be) {}
                    }
                }
            });

            alert.setNegativeButton(promoNoString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // With cancelling disabled, back or a touch outside does not close the dialog; only
            // one of the two buttons does.
            alert.setCancelable(false);
            // Any exception thrown while building or showing the dialog is swallowed by the outer
            // catch, and no dialog appears.
            alert.show();

        }
        catch (Exception e){}

    }
}
