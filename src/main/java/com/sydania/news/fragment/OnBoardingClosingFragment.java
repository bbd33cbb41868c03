/*
 * Shows the closing page of the onboarding flow, which offers either to open the closing settings
 * screen or to skip straight to the main news screen. Both exits, "Maybe later" and the "Got it"
 * button, clear the "new_user" pref, start FranklyNewsActivity and finish the host activity. The
 * "Got it" button starts hidden. Each onResume checks the "closing_setting_viewed" pref, which
 * OrganizationListFragment sets once its list screen is created, and when it is set swaps in the
 * success text and replaces the two choices with that button.
 */
package com.sydania.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sydania.news.R;
import com.sydania.news.activity.ClosingSettingActivity;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.util.Prefs;
import com.sydania.news.widget.CustomTextView;

public final class OnBoardingClosingFragment extends Fragment {

    private LinearLayout buttonsContainer;
    private CustomTextView titleText;
    private CustomTextView descriptionText;
    private ImageButton gotItButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.frn_fragment_on_boarding_closing, container, false);
        buttonsContainer = (LinearLayout) root.findViewById(R.id.frn_layout_buttons_container);
        titleText = (CustomTextView) root.findViewById(R.id.frn_text_title);
        descriptionText = (CustomTextView) root.findViewById(R.id.frn_text_description);
        gotItButton = (ImageButton) root.findViewById(R.id.frn_button_got_it);
        // The views are held in fields because onResume reconfigures them after the user comes
        // back from the settings screen.
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save firstRun status
                Prefs.putBoolean("new_user", false);

                openMainActivity(v.getContext());
                // Finishing right after the start removes the onboarding activity, so Back from
                // the main screen does not return here.
                getActivity().finish();
            }
        });
        gotItButton.setVisibility(View.GONE);

        CustomTextView getStartedText = (CustomTextView) root.findViewById(R.id.frn_text_get_started);
        getStartedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, ClosingSettingActivity.class);
                // The host activity is not finished here, so returning from the settings screen
                // resumes this fragment and runs the check in onResume.
                context.startActivity(intent);
            }
        });
        CustomTextView maybeLaterText = (CustomTextView) root.findViewById(R.id.frn_text_maybe_later);
        maybeLaterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save firstRun status
                Prefs.putBoolean("new_user", false);

                openMainActivity(root.getContext());
                getActivity().finish();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Change text once the closing settings page has been viewed
        if (Prefs.getBoolean("closing_setting_viewed", false)) {
            titleText.setText(R.string.frn_success);
            descriptionText.setText(R.string.frn_on_boarding_closing_description_successful);
            buttonsContainer.setVisibility(View.GONE);
            gotItButton.setVisibility(View.VISIBLE);
        }
    }

    private void openMainActivity(Context context) {
        // Start FranklyNewsActivity
        Intent intent = new Intent(context, FranklyNewsActivity.class);
        // unset FLAG_ACTIVITY_NEW_TASK
        intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
        // reuse the existing instance and clear everything above it
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This uses the fragment's own startActivity, which needs the fragment to still be
        // attached to its host at click time.
        startActivity(intent);
    }
}
