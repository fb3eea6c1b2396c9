/*
 * Builds the side navigation drawer: onCreateView inflates the layout, binds its labels and rows
 * and applies fonts, and the host then calls setUp with its DrawerLayout to attach a toggle and
 * wire each row's click. Most rows first check AccountDao.isExists and send unregistered users
 * through Utils.startActivityForNonRegisteredUsers, otherwise they open their screen without
 * animation; the about row skips the check and the roster row only closes the drawer. onResume
 * refreshes the profile name and picture from the stored account, and TogetTickets shows a
 * separate modal dialog offering to open the tickets screen.
 */
package sa.zalravex.inroster.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.ui.about.AboutActivity;
import sa.zalravex.inroster.ui.createevent.CreateEventActivity;
import sa.zalravex.inroster.ui.favorites.FavoritesActivity;
import sa.zalravex.inroster.ui.feedback.FeedbackActivity;
import sa.zalravex.inroster.ui.interests.InterestsActivity;
import sa.zalravex.inroster.ui.myevents.MyEventsActivity;
import sa.zalravex.inroster.ui.mytickets.MyTicketsActivity;
import sa.zalravex.inroster.ui.pickedevents.PickedEventsActivity;
import sa.zalravex.inroster.ui.profile.ProfileActivity;
import sa.zalravex.inroster.util.Fonts;
import sa.zalravex.inroster.util.Utils;

public class NavigationDrawer extends Fragment {
    /**
     * Both are created in setUp, and the toggle is registered as a listener on the drawer; they
     * stay null until setUp runs.
     */
    private ActionBarDrawerToggle mDrawerToggel;
    private DrawerLayout mDrawerLayout;
    /**
     * Root view inflated in onCreateView; setUpVar looks up every child from it, so it must be
     * assigned first.
     */
    View view;
    /**
     * Labels restyled together by setUpFonts; profile_name also receives the account name in
     * onResume.
     */
    TextView roster, myProfile, createEvent, myEvent, myTicket, interest, aboutTxt, pickedEvent, favouritEvent, feedback,
            profile_name;
    /**
     * Clickable rows that setUp dereferences to attach listeners, so setUpVar must have bound them
     * before setUp is called.
     */
    LinearLayout rosterLin, myProfileLin, createEventLin, myEventLin, myTicketLin, interestLin, pickedEventLin,
            favouritEventLin, feedbackLin, aboutLin;
    ImageView imageView_round_profile;

    public NavigationDrawer() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view field is assigned before the helpers run because setUpVar reads it, and
        // setUpFonts in turn needs the labels that setUpVar binds.
        view = inflater.inflate(R.layout.fragment_navigtion_drawer, container, false);
        setUpVar();
        setUpFonts();
        return view;
    }

    public void setUpVar() {
        roster = (TextView) view.findViewById(R.id.roster);
        myProfile = (TextView) view.findViewById(R.id.myProfile);
        createEvent = (TextView) view.findViewById(R.id.createEvent);
        myEvent = (TextView) view.findViewById(R.id.myEvent);
        myTicket = (TextView) view.findViewById(R.id.myTicket);
        interest = (TextView) view.findViewById(R.id.interest);
        pickedEvent = (TextView) view.findViewById(R.id.pickedEvent);
        favouritEvent = (TextView) view.findViewById(R.id.favouritEvent);
        feedback = (TextView) view.findViewById(R.id.feedback);
        aboutTxt = (TextView) view.findViewById(R.id.aboutTxt);
        profile_name = (TextView) view.findViewById(R.id.profile_name);
        rosterLin = (LinearLayout) view.findViewById(R.id.rosterLin);
        myProfileLin = (LinearLayout) view.findViewById(R.id.myProfileLin);
        createEventLin = (LinearLayout) view.findViewById(R.id.createEventLin);
        myEventLin = (LinearLayout) view.findViewById(R.id.myEventLin);
        myTicketLin = (LinearLayout) view.findViewById(R.id.myTicketLin);
        interestLin = (LinearLayout) view.findViewById(R.id.interestLin);
        pickedEventLin = (LinearLayout) view.findViewById(R.id.pickedEventLin);
        favouritEventLin = (LinearLayout) view.findViewById(R.id.favouritEventLin);
        feedbackLin = (LinearLayout) view.findViewById(R.id.feedbackLin);
        aboutLin = (LinearLayout) view.findViewById(R.id.aboutLin);
        imageView_round_profile = (ImageView) view.findViewById(R.id.imageView_round_profile);
    }

    /**
     * All eleven labels go to Fonts.set in one array, with the host activity and the fixed value
     * 2; getActivity is available here because this runs from onCreateView.
     */
    public void setUpFonts() {
        Fonts.set(new TextView[]{
                        roster, myProfile, createEvent, myEvent, myTicket, interest, aboutTxt, pickedEvent, favouritEvent,
                        feedback, profile_name},
                getActivity(), 2);
    }


    /**
     * Must be called after this fragment's view exists, since the listeners below go on rows bound
     * in setUpVar; each call adds another toggle listener to the drawer.
     */
    public void setUp(DrawerLayout drawerLayout) {

        mDrawerLayout = drawerLayout;
        // The null argument fills the constructor's toolbar slot, so the toggle works with the
        // activity's action bar; the two strings describe opening and closing for accessibility.
        mDrawerToggel = new ActionBarDrawerToggle(getActivity(),
                drawerLayout,
                null,
                R.string.drawer_open,
                R.string.drawer_close) {
            // Both callbacks only defer to super, so the toggle behaves like the stock one.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }

        };

        // Without this registration the toggle would receive no slide, open or close events from
        // the drawer.
        mDrawerLayout.addDrawerListener(mDrawerToggel);

        // The gated rows share one pattern: registration is checked on each click rather than once
        // at setup, so a user who registers later gets access without rebuilding the drawer;
        // setFlags replaces any flags with FLAG_ACTIVITY_NO_ANIMATION to suppress the transition.
        feedbackLin.setOnClickListener(view -> {
            // if the user is not registered, no access
            if (!AccountDao.isExists(getActivity())) {
                Utils.startActivityForNonRegisteredUsers(getActivity());
                return;
            }
            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        });

        myProfileLin.setOnClickListener(view -> {
            // if the user is not registered, no access
            if (!AccountDao.isExists(getActivity())) {
                Utils.startActivityForNonRegisteredUsers(getActivity());
                return;
            }
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        });

        interestLin.setOnClickListener(view -> {
            // if the user is not registered, no access
            if (!AccountDao.isExists(getActivity())) {
                Utils.startActivityForNonRegisteredUsers(getActivity());
                return;
            }
            Intent intent = new Intent(getActivity(), InterestsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        });

        // Same launch as the other rows, only without the registration check.
        aboutLin.setOnClickListener(view -> {
            // here can access without register
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        });

        favouritEventLin.setOnClickListener(view -> {
            // if the user is not registered, no access
            if (!AccountDao.isExists(getActivity())) {
                Utils.startActivityForNonRegisteredUsers(getActivity());
                return;
            }
            Intent intent = new Intent(getActivity(), FavoritesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        });
        createEventLin.setOnClickListener(view -> {
            // if the user is not registered, no access
            if (!AccountDao.isExists(getActivity())) {
                Utils.startActivityForNonRegisteredUsers(getActivity());
                return;
            }
            Intent intent = new Intent(getActivity(), CreateEventActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        });
        pickedEventLin.setOnClickListener(view -> {
            // if the user is not registered, no access
            if (!AccountDao.isExists(getActivity())) {
                Utils.startActivityForNonRegisteredUsers(getActivity());
                return;
            }
            Intent intent = new Intent(getActivity(), PickedEventsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        });

        myTicketLin.setOnClickListener(view -> {
            // if the user is not registered, no access
            if (!AccountDao.isExists(getActivity())) {
                Utils.startActivityForNonRegisteredUsers(getActivity());
                return;
            }
            Intent intent = new Intent(getActivity(), MyTicketsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        });


        myEventLin.setOnClickListener(view -> {
            // if the user is not registered, no access
            if (!AccountDao.isExists(getActivity())) {
                Utils.startActivityForNonRegisteredUsers(getActivity());
                return;
            }
            Intent intent = new Intent(getActivity(), MyEventsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        });

        // Gravity.START follows layout direction, so the drawer on the leading edge closes in both
        // left-to-right and right-to-left locales.
        rosterLin.setOnClickListener(view -> mDrawerLayout.closeDrawer(Gravity.START));
    }

    /**
     * Builds a new dialog on each call; since neither the back key nor an outside touch can cancel
     * it, only the cancel row dismisses it.
     */
    public void TogetTickets(final Activity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The content view has to be set before the lookups below, because findViewById searches
        // the dialog's content and finds nothing before this.
        dialog.setContentView(R.layout.ticket_pup);

        // A transparent window background lets the layout's own background show in place of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView filePath = (TextView) dialog.findViewById(R.id.txt_file_path);
        TextView description = (TextView) dialog.findViewById(R.id.des);
        LinearLayout okLinLayout = (LinearLayout) dialog.findViewById(R.id.okLin);
        LinearLayout cLinLayout = (LinearLayout) dialog.findViewById(R.id.canelLin);
        // The OK row launches the tickets screen without animation and does not dismiss the dialog
        // itself.
        okLinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyTicketsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
        cLinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Runs on every resume, so changes saved elsewhere, such as on the profile screen, appear when
     * the user returns; with no stored account the name and picture keep what the layout already
     * shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        Account account = AccountDao.getAccount(getContext());
        if (account != null) {
            // The account's own image wins when it is non-empty; for example, an empty image with
            // a non-empty social image yields the social URL, and if both are empty imageUrl ends
            // up empty or null.
            String imageUrl = !TextUtils.isEmpty(account.getImage()) ? account.getImage() : account.getSocialImage();
            profile_name.setText(account.getName());
            // The placeholder shows while loading and when the chosen URL is empty or null, which
            // goes to Picasso as null since it refuses an empty path.
            Picasso.with(getActivity()).load(TextUtils.isEmpty(imageUrl) ? null : imageUrl).placeholder
                    (R.drawable.avatar_user)
                    .into(imageView_round_profile);
        }
    }
}
