/*
 * Shows a cancelable alert that asks for the device admin permission, and this activity exists
 * only to host it. The go-to-setting button closes the activity and opens LockActivity, the cancel
 * button just closes it, and any other dismissal also closes it through the dismiss listener.
 */
package com.selsalor.tools.xnotch_xoutof10.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.selsalor.tools.xnotch_xoutof10.R;

public class CustomDialog extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //  Create the Alert Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);

        builder.setTitle(getString(R.string.request_device_admin_permisson));
        builder.setMessage(getString(R.string.request_device_admin_permisson_content));
        // Back presses or outside touches cancel the dialog, and cancelling also dismisses it, so
        // those paths reach the dismiss listener's finish too.
        builder.setCancelable(true);
        // Null listeners only create the buttons; their click handling is attached in onShow,
        // since getButton returns them only once the dialog is shown.
        builder.setPositiveButton(getString(R.string.go_to_setting), null);

        builder.setNegativeButton(android.R.string.cancel, null);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button buttondone = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button buttoncancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                // A click listener set on the button view replaces the dialog's own handling, so a
                // click no longer dismisses the dialog by itself; each handler finishes the
                // activity instead.
                buttondone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finishing before starting LockActivity removes this prompt from the back
                        // stack, so going back from LockActivity does not return here.
                        finish();

                        Intent intent = new Intent(CustomDialog.this, LockActivity.class);
                        startActivity(intent);


                    }

                });

                buttoncancel.setOnClickListener(new View.OnClickListener() {

                    @Override

                    public void onClick(View view) {

                        finish();

                    }

                });

            }

        });

        dialog.show();
        // close the activity whenever the dialog is dismissed

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();

            }

        });


    }


}
