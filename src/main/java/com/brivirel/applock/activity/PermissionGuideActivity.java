/*
 * Shows a full-screen explanation for one PermissionType, with its title and description taken
 * from that type's resources. It closes when OK or back is pressed. start() puts the type into the
 * intent, and opening and closing the screen both run with transition animations turned off.
 */
package com.brivirel.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivirel.applock.R;
import com.brivirel.applock.permission.PermissionType;

public class PermissionGuideActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Package-visible so that the view binder in this package can assign it.
     */
    @Bind(R.id.tv_title)
    TextView mTitle;

    @Bind(R.id.tv_desc)
    TextView mDesc;

    @Bind(R.id.btn_ok)
    Button mOkAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that no enter animation plays, in line with
        // FLAG_ACTIVITY_NO_ANIMATION set in start().
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission_guide);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent != null) {
            // Reads the extra under the same key that start() writes. Text is set only when an
            // intent is present.
            PermissionType type = (PermissionType) intent.getSerializableExtra("perm_type");
            mTitle.setText(type.getOverlayTitleRes());
            mDesc.setText(type.getOverlayDescRes());
        }
        ViewCompat.setElevation(mOkAction, 6);
    }

    @OnClick(R.id.btn_ok)
    public void onOkClick() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * createNewTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the caller's context
     * is not an activity.
     */
    public static void start(Context context, PermissionType permissionType,
                             boolean createNewTask) {
        Intent intent = new Intent(context, PermissionGuideActivity.class);
        if (createNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("perm_type", permissionType);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
}
