/*
 * Shows a form for writing a new announcement or changing an existing one, and submits it to the
 * tournament web service when the host activity calls crudSelected. The announcement to work on
 * arrives in the fragment arguments, and an empty creation date selects create mode, anything else
 * edit mode. While visible it swaps the host's edit icon for an accept icon and restores them on
 * stop. A submit validates both text fields, builds a published or unpublished request from the
 * form and the app's current site and tournament, then runs a create or edit web task whose
 * callback pops the fragment stack or shows an error toast.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.Announcement;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;

/**
 * Displays a form that allows the user to create/edit an announcement
 */
public class AnnouncementEditFragment extends SherlockFragment implements
        CrudFragment {

    private static final String TAG = AnnouncementEditFragment.class
            .getSimpleName();
    private EditText mTitle, mContent;
    private Switch mPublishSwitch;
    private MainMenuActivity mMainActivity;
    private Announcement mAnnouncement;
    /**
     * Either EDIT_MODE or CREATE_MODE, fixed in onCreate; it picks the heading, whether the fields
     * are prefilled, which web operation runs and how many fragments are popped on success.
     */
    private int mMode;

    private static final int EDIT_MODE = 1;
    private static final int CREATE_MODE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get edit mode. An announcement that already has a creation date
        // is treated as an edit.
        for (String key : getArguments().keySet()) {
            // Every argument value is cast to Announcement, so the bundle must hold only
            // announcements; with several keys the last one iterated decides the mode.
            mAnnouncement = (Announcement) getArguments().get(key);
            if (TextUtils.isEmpty(mAnnouncement.getCreatedAt())) {
                mMode = CREATE_MODE;
            } else {
                mMode = EDIT_MODE;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_announcement_edit,
                container, false);

        String s = (mMode == EDIT_MODE) ? getString(R.string.cap_edit_announcement)
                : getString(R.string.cap_new_announcement);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(s);

        mTitle = (EditText) rootView.findViewById(R.id.et_announ_title);
        mContent = (EditText) rootView.findViewById(R.id.et_announ_content);
        mPublishSwitch = (Switch) rootView.findViewById(R.id.sw_publish);

        if (mMode == EDIT_MODE) {
            // Only an edit has values to show; a create starts from the empty layout.
            populateViews();
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainMenuActivity, since the icon, progress and fragment stack calls
        // below all go through it.
        mMainActivity = (MainMenuActivity) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Entering the form replaces the host's edit action with an accept action; onStop reverses
        // this so the previous screen gets its edit icon back.
        mMainActivity.hideEditIcon();
        mMainActivity.showAcceptIcon();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMainActivity.showEditIcon();
        mMainActivity.hideAcceptIcon();
    }

    private void populateViews() {
        mTitle.setText(mAnnouncement.getTitle());
        mContent.setText(mAnnouncement.getContent());
        mPublishSwitch.setChecked(mAnnouncement.isPublished());
    }

    /**
     * The switch state, not the announcement's stored published flag, decides which request type
     * is sent; create versus edit was decided in onCreate.
     */
    public void crudSelected() {

        if (validate()) {
            if (mPublishSwitch.isChecked()) {
                PublishedAnnouncementRequest par = new PublishedAnnouncementRequest();
                fillRequest(par);
                if (mMode == CREATE_MODE) {
                    sendNewAnnouncement(par);
                } else {
                    sendEditAnnouncement(par);
                }
            } else {
                UnpublishedAnnouncementRequest uar = new UnpublishedAnnouncementRequest();
                fillRequest(uar);
                if (mMode == CREATE_MODE) {
                    sendNewAnnouncement(uar);
                } else {
                    sendEditAnnouncement(uar);
                }
            }
        } else {
            showValidationErrorDialog();
        }
    }

    private void fillRequest(PublishedAnnouncementRequest par) {
        // The cast selects the other overload to fill the shared fields; without it this call
        // would resolve to this same method and recurse.
        fillRequest((UnpublishedAnnouncementRequest) par);
        // Only the published request carries this flag, set to 1 after the common fields.
        par.publish_after_save = 1;
    }

    private void fillRequest(UnpublishedAnnouncementRequest uar) {
        uar.mobile_announcement.title = mTitle.getText().toString();
        uar.mobile_announcement.content = mContent.getText().toString();
        // The publish date is copied from the announcement as loaded, so the form never changes
        // it.
        uar.mobile_announcement.published_at = mAnnouncement.getPublishedAt();
        // The first site id of the mobile products payload is used, so that array must have at
        // least one entry.
        uar.mobile_announcement.site_id = TournamentApp.getMobileProductsPayload()
                .getSite_ids()[0];
        uar.mobile_announcement.tournament_id = TournamentApp.getCurrentlySelectedTournament().getId();
    }

    private void showValidationErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
        // Messages are joined with a newline: when both fields are empty the dialog shows the
        // title message, a line break, then the content message.
        String msg = "";
        if (TextUtils.isEmpty(mTitle.getText())) {
            msg += getString(R.string.announ_title_empty);
        }
        if (TextUtils.isEmpty(mContent.getText())) {
            if (msg.length() > 0) {
                msg += "\n";
            }
            msg += getString(R.string.announ_content_empty);
        }

        builder.setMessage(msg)
                .setTitle(R.string.announ_dialog_title)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface,
                                    int i) {
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean validate() {
        // Both title and content must be non-empty; the publish switch is not checked.
        return !(TextUtils.isEmpty(mTitle.getText()) || TextUtils
                .isEmpty(mContent.getText()));
    }

    private void showErrorUpdateMsg() {
        String msg = mMainActivity
                .getString(R.string.error_updating_announcement);
        Toast.makeText(mMainActivity, msg, Toast.LENGTH_LONG).show();
    }

    private void showErrorCreateMsg() {
        String msg = mMainActivity.getString(R.string.error_create_announcement);
        Toast.makeText(mMainActivity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Request payload with the announcement fields nested under mobile_announcement; the published
     * subclass adds only the publish flag.
     */
    class UnpublishedAnnouncementRequest implements Request {
        public class MobileAnnouncement {
            public String content;
            public String published_at;
            public String title;
            public int site_id;
            public String tournament_id;
        }

        public MobileAnnouncement mobile_announcement = new MobileAnnouncement();

        public UnpublishedAnnouncementRequest() {
        }
    }

    class PublishedAnnouncementRequest extends UnpublishedAnnouncementRequest {
        public int publish_after_save;
    }

    private void sendNewAnnouncement(UnpublishedAnnouncementRequest announcement) {
        WebServiceTask<Request, Announcement> webservice = new WebServiceTask<Request, Announcement>(
                Operation.TOURNAMENT_ANNOUNCEMENTS_CREATE,
                Announcement[].class, mAnnouncementCallback,
                WebServiceUtils.prepareAuthNginHeaders(mMainActivity));

        // show progress bar
        mMainActivity.setProgressBarIndeterminateVisibility(true);

        // The first request object carries the site and tournament ids, the second the
        // announcement body.
        webservice.executeQuickly(mAnnouncementsRequest, announcement);
    }

    /**
     * Its field initialisers run when the fragment instance is created, so the site and tournament
     * ids are the ones current at that moment, not at submit time.
     */
    private Request mAnnouncementsRequest = new Request() {
        private static final long serialVersionUID = -2049647904601685866L;
        private String siteId = ""
                + TournamentApp.getMobileProductsPayload().getSite_ids()[0];
        private String tournamentId = "" + TournamentApp.getCurrentlySelectedTournament().getId();
    };

    private void sendEditAnnouncement(UnpublishedAnnouncementRequest announcement) {
        WebServiceTask<Request, Announcement> webservice = new WebServiceTask<Request, Announcement>(
                Operation.TOURNAMENT_ANNOUNCEMENTS_EDIT,
                Announcement[].class, mAnnouncementCallback,
                WebServiceUtils.prepareAuthNginHeaders(mMainActivity));

        // show progress bar
        mMainActivity.setProgressBarIndeterminateVisibility(true);

        // A new request per edit carries the id of the announcement being changed, read from the
        // argument at submit time.
        Request announcementsEditRequest = new Request() {

            private static final long serialVersionUID = -2049647904601685866L;

            public String announcementId = mAnnouncement.getId();
        };
        webservice.executeQuickly(announcementsEditRequest, announcement);
    }

    // callback that gets called by WebServiceTask and deals with UI
    private Callback<Announcement> mAnnouncementCallback = new Callback<Announcement>() {

        public void onServiceSuccess(Announcement... response) {
            // The progress indicator switched on before the task started is switched off on both
            // success and error.
            mMainActivity.setProgressBarIndeterminateVisibility(false);
            // remove last fragment in the stack - the compose
            mMainActivity.goBackFragmentStack();
            // if editing, remove second to last fragment in the stack - the
            // original announcement view.
            if (mMode == EDIT_MODE) {
                // An edit was reached from the announcement's detail view, which still shows the
                // old content, so it is popped as well, returning to the list.
                mMainActivity.goBackFragmentStack();
            }

        }

        public void onServiceError(String errorMessage) {
            mMainActivity.setProgressBarIndeterminateVisibility(false);
            // The mode chosen in onCreate selects which failure message is toasted; the form stays
            // open with its input.
            if (mMode == CREATE_MODE) {
                showErrorCreateMsg();
            } else {
                showErrorUpdateMsg();
            }
        }
    };

}
