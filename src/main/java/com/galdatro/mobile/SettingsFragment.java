/*
 * Builds the settings screen: a list of support, account, video quality and logout rows with a
 * footer showing the user and app version. newInstance puts support info, user, center, admin flag
 * and access token into the arguments; onAttach reads them back before onCreateView sets up the
 * toolbar, preferences and footer and fills the list. rowData decides which rows appear, and each
 * row opens a web view fragment, an external browser URL, the dialer, an email app or the logout
 * confirmation. Logout reaches the SettingsListener only when the confirmation dialog reports
 * dismissal.
 */
package com.galdatro.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdatro.common.models.CenterInfo;
import com.galdatro.common.client.api.models.User;
import com.galdatro.mobile.ui.TextListAdapter;
import com.galdatro.mobile.ui.TextListAdapter.OnRowSelectedListener;
import com.galdatro.mobile.ui.TextListAdapter.TextItem;
import com.galdatro.mobile.util.FragTransactionUtil;
import com.galdatro.mobile.util.Versions;
import com.galdatro.mobile.util.WebUtilities;

import java.util.ArrayList;

public class SettingsFragment extends Fragment {

    public interface SettingsListener {
        void onLogoutPressed();
    }

    /**
     * Not part of the arguments; must be set through setListener before the logout dialog is
     * dismissed, since the row calls it with no null check.
     */
    private SettingsListener listener;


    private SupportInfo supportInfo;
    private boolean isAdmin;
    private CenterInfo center;
    private User user;
    private ListView listView;
    private Preferences preferences;

    /**
     * Static, so all instances share one value and each onAttach overwrites it with its own
     * argument.
     */
    static String accessToken;

    /**
     * These keys tie newInstance to onAttach; renaming one side alone makes onAttach read nulls or
     * false.
     */
    static String supportInfoKey = "SupportInfo";
    static String isAdminKey = "isAdmin";
    static String centerKey = "center";
    static String userKey = "user";
    static String accessTokenKey = "accessToken";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.supportInfo = getArguments().getParcelable(supportInfoKey);
        this.isAdmin = getArguments().getBoolean(isAdminKey);
        // Center and user are stored as Serializable and cast back here.
        this.center = (CenterInfo) getArguments().getSerializable(centerKey);
        this.user = (User) getArguments().getSerializable(userKey);
        this.accessToken = getArguments().getString(accessTokenKey);
    }

    public static SettingsFragment newInstance(SupportInfo supportInfo, User user, CenterInfo center, boolean isAdmin, String accessToken) {
        SettingsFragment fragment = new SettingsFragment();
        // The capacity matches the five arguments put below.
        final Bundle args = new Bundle(5);
        args.putParcelable(supportInfoKey, supportInfo);
        args.putSerializable(centerKey, center);
        args.putBoolean(isAdminKey, isAdmin);
        args.putSerializable(userKey, user);
        args.putString(accessTokenKey, accessToken);
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ToolbarHelper.setUpToolbar(getActivity(), toolbar, true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Created before updateListViewData, because rowData reads the HLS flag from it.
        this.preferences = new Preferences(this.getActivity());

        this.listView = rootView.findViewById(R.id.settings_list);

        View textFooter = inflater.inflate(R.layout.text_footer, null);
        TextView textView = textFooter.findViewById(R.id.settings_list_footer);
        // Requires a non-null user, since both getters are called directly.
        textView.setText("Logged in as " + user.getUsername() + "\n(email: " + user.getEmail() + ")\nApp Version: " + Versions.getAppVersion(this.getContext()));
        // The footer is added before the adapter is bound; older platform versions reject ListView
        // footers added after the adapter is set.
        this.listView.addFooterView(textFooter);

        updateListViewData();

        return rootView;
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    public void updateListViewData() {
        // A new adapter is built on each call, so calling this again rebuilds the rows from the
        // current fields and preference.
        TextListAdapter textListAdapter = new TextListAdapter(getActivity(), rowData());
        textListAdapter.bindToListView(listView);
    }

    private ArrayList<TextItem> rowData() {
        // Row order: FAQ, Call Support, Email Support, then History and Admin Dashboard for
        // admins, My Account when the center has no error info, the video switch and Log out; a
        // non-admin whose center has error info sees five rows.
        ArrayList<TextItem> listItems = new ArrayList<TextItem>();

        TextItem faqListItem = new TextItem("FAQ", new OnRowSelectedListener() {
            @Override
            public void onRowSelected() {
                openFAQ();
            }
        });

        listItems.add(faqListItem);

        TextItem callSupportItem = new TextItem("Call Support", new OnRowSelectedListener() {
            @Override
            public void onRowSelected() {
                makeCall();
            }
        });
        listItems.add(callSupportItem);

        TextItem emailSupportItem = new TextItem("Email Support", new OnRowSelectedListener() {
            @Override
            public void onRowSelected() {
                sendEmail();
            }
        });
        listItems.add(emailSupportItem);

       if (isAdmin) {
           TextItem historyItem = new TextItem("History", "Review past footage.", new OnRowSelectedListener() {
               @Override
               public void onRowSelected() {
                   openHistory();
               }
           });
           listItems.add(historyItem);

           TextItem adminDashboardItem = new TextItem("Admin Dashboard", "Manage your childcare center.", new OnRowSelectedListener() {
               @Override
               public void onRowSelected() {
                   openAdminDashboard();
               }
           });
           listItems.add(adminDashboardItem);
       }

       // My Account is left out whenever the center reports error info.
       if (this.center.getErrorInfo() == null) {
           TextItem myAccountItem = new TextItem("My Account", "Manage family members, children, classroom assignments, and more...", new OnRowSelectedListener() {
               @Override
               public void onRowSelected() {
                   openMyAccount();
               }
           });
           listItems.add(myAccountItem);
       }

       // The switch starts from the stored flag and writes each change straight back through
       // Preferences.
       TextItem hlsItem = new TextItem("Enable high-quality video", "If you're on a slow connection, disabling high-quality video may improve your viewing experience.", new OnRowSelectedListener() {
           @Override
           public void onRowSelected() {
               // do nothing -- the switch handles the on click.
           }
       }, new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               preferences.setHLSEnabled(isChecked);
           }
       }, preferences.getHLSEnabled());
       listItems.add(hlsItem);

       TextItem logoutItem = new TextItem("Log out", new OnRowSelectedListener() {
           @Override
           public void onRowSelected() {
               // Logout is triggered on dismissal of the dialog that AlertHelper shows, not here.
               AlertHelper.displayLogoutConfirmationMessage(getContext(), new DialogInterface.OnDismissListener() {
                   @Override
                   public void onDismiss(DialogInterface dialogInterface) {
                       listener.onLogoutPressed();
                   }
               });
           }
       });
       listItems.add(logoutItem);

       return listItems;
    }

    private void openWebViewFragment(WebViewFragment fragment, String tag) {
        // The transaction is begun on the activity's support fragment manager and handed to
        // FragTransactionUtil to replace the content with a slide animation.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        FragTransactionUtil.replaceWithSlideAnimation(ft, fragment, tag);
    }

    private void openFAQ() {
        WebViewFragment webViewFragment = WebViewFragment.faqWebViewFragment();
        openWebViewFragment(webViewFragment, "faq");
    }
    private void openAdminDashboard() {
        // The URL is built from the access token, the center id and "dashboard", then opened
        // outside the app.
        String url = WebUtilities.myAccountRedirectUrl(this.accessToken, this.center.getId(), "dashboard");
        WebUtilities.openUrlInExternalBrowser(this.getContext(), url);
    }
        private void openHistory() {
        // Same as the dashboard URL but with "history" as the target.
        String url = WebUtilities.myAccountRedirectUrl(this.accessToken, this.center.getId(), "history");
        WebUtilities.openUrlInExternalBrowser(this.getContext(), url);
    }

    private void openMyAccount() {
        // My Account opens inside the app, unlike history and the dashboard.
        WebViewFragment webViewFragment = WebViewFragment.myAccountWebViewFragment(this.accessToken, this.center.getId());
        openWebViewFragment(webViewFragment, "myAccountWebView");
    }

    private void makeCall() {
        try {
            // ACTION_DIAL only fills in the number in a dialer; with no app to handle it,
            // startActivity throws and a toast is shown.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:8005550100"));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(),"Problem making a call", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendEmail() {
        // ACTION_SENDTO with a bare "mailto:" limits the choice to email apps; the recipient,
        // subject and support body go in as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@helpdesk.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, this.supportInfo.getSupportEmailSubject());
        intent.putExtra(Intent.EXTRA_TEXT, supportInfo.getSupportEmailBody());
        // Starts only if some app resolves the intent; otherwise a toast is shown instead of an
        // exception.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(),"Problem creating email", Toast.LENGTH_SHORT).show();
        }
    }
}
