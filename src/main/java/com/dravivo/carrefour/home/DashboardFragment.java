/*
 * Builds the home screen: a greeting with the employee's first name, a profile picture, shortcut
 * buttons and a horizontal list of latest news fetched from the server. onCreateView checks the
 * network once. Online, it shows this content and loads the news; offline, it hides the content
 * and the host's bottom navigation and shows a retry panel. Each onResume refreshes the
 * notification icon, may open the happiness dialog or its revisit prompt, and asks the server
 * whether the user has consented, opening ConsentFragment when they have not. The host must be a
 * HomeActivity, since several paths cast getActivity() to it.
 */
package com.dravivo.carrefour.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.signature.ObjectKey;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.AppConfig;
import com.dravivo.carrefour.api.IDataResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.base.AppInstance;
import com.dravivo.carrefour.base.UIHandlers;
import com.dravivo.carrefour.db.DBAccessException;
import com.dravivo.carrefour.db.SAADADB;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.HasConsentedResponse;
import com.dravivo.carrefour.models.News;
import com.dravivo.carrefour.models.ReviewTracker;
import com.dravivo.carrefour.news.NewsDetailActivity;
import com.dravivo.carrefour.notification.NotificationsActivity;
import com.dravivo.carrefour.profile.ProfileActivity;
import com.dravivo.carrefour.profile.ProfileSearchActivity;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.util.ConstantVariable;
import com.dravivo.carrefour.util.DateUtil;
import com.dravivo.carrefour.util.GlideApp;
import com.dravivo.carrefour.util.NetworkUtils;
import com.dravivo.carrefour.util.RecyclerItemClickListener;
import com.dravivo.carrefour.vacancy.VacanciesActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener {

    /**
     * These views, together with the news list, the notification button and the bottom navigation,
     * are shown or hidden as one group by the network check in onCreateView.
     */
    Button bt_retry;
    LinearLayout Ll_no_internet,ll_home_buttons;
    View home_separator;
    TextView whats_new_head;

    private ImageButton newsBtn, innovationBtn, surveyBtn, notif;
    private ImageButton ibProfile;
    /**
     * Animated icons built by setUpIconAnimations; each does its button's navigation when its
     * animation finishes.
     */
    private HomeIconAnimation newsAnimation, innovationAnimation, surveryAnimation;

    /**
     * Shared by reference with newsAdapter, so loadLatestNews refills this same list instead of
     * replacing it, and item clicks index into it by adapter position.
     */
    private List<News> newsList = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private WhatsNewAdapter newsAdapter;
    private TextView greeting;

    /**
     * Kept so showHappinessFragment can tell whether its dialog is still on screen and avoid
     * opening a second one.
     */
    private HappinessFragment happinessFragment;
    /**
     * Kept for the same check in getConsented, so repeated resumes do not stack consent dialogs.
     */
    private ConsentFragment consentFragment;


    /**
     * Holds the last revisit prompt so that a new one first dismisses the old.
     */
    private Dialog revisitDialog;

    BottomNavigationView bottomNavigationView;

    public DashboardFragment() {
    }

    /**
     * Only this constructor sets bottomNavigationView. A dashboard the system recreates with the
     * no-argument constructor takes the host's navigation view in onCreateView instead.
     */
    @SuppressLint("ValidFragment")
    public DashboardFragment(BottomNavigationView bottomNavigationView) {
        this.bottomNavigationView=bottomNavigationView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        notif = view.findViewById(R.id.btn_home_notification);
        Ll_no_internet=view.findViewById(R.id.Ll_no_internet);
        ll_home_buttons=view.findViewById(R.id.ll_home_buttons);
        home_separator=view.findViewById(R.id.home_separator);
        whats_new_head=view.findViewById(R.id.whats_new_head);
        recyclerView = view.findViewById(R.id.rv_whats_new);
        // Fallback for the no-argument constructor. The view must already be in the host's
        // hierarchy, because the visibility calls below use it without a null check.
        if (bottomNavigationView == null) {
            bottomNavigationView = getActivity().findViewById(R.id.bottom_navigation);
        }


        view.findViewById(R.id.dashboard_news_btn).setOnClickListener(this);
        view.findViewById(R.id.dashboard_innovation_btn).setOnClickListener(this);
        view.findViewById(R.id.dashboard_survey_btn).setOnClickListener(this);
        view.findViewById(R.id.btn_home_notification).setOnClickListener(this);
        view.findViewById(R.id.btn_home_profile).setOnClickListener(this);
        view.findViewById(R.id.et_dashboard_search).setOnClickListener(this);

        newsBtn = view.findViewById(R.id.dashboard_news_btn);
        innovationBtn = view.findViewById(R.id.dashboard_innovation_btn);
        surveyBtn = view.findViewById(R.id.dashboard_survey_btn);
        greeting = view.findViewById(R.id.tv_greetings);
        bt_retry=view.findViewById(R.id.bt_retry);
        bt_retry.setOnClickListener(this);

        //load employee first name
        Employee emp = AppData.getEmployee(getActivity());

        // split(" ")[0] keeps only the first word, so a two-word name greets the user by the first
        // word alone.
        if (emp != null && !TextUtils.isEmpty(emp.getEmpName())) {
            greeting.setText(getResources().getString(R.string.greeting,
                    emp.getEmpName().split(" ")[0]));
        }



        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        newsAdapter = new WhatsNewAdapter(newsList, getActivity());
        recyclerView.setAdapter(newsAdapter);
        // A tap stores the chosen news item on the application object and opens NewsDetailActivity
        // with the item's newsRid as an extra. The position indexes newsList, so the list and the
        // adapter must stay in step.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ((AppInstance) getActivity().getApplicationContext()).setCurOpenNews(newsList.get(position));
                getActivity().startActivity(new Intent(getContext(), NewsDetailActivity.class).putExtra("newsRid",newsList.get(position).getNewsRid()));
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        ibProfile = view.findViewById(R.id.btn_home_profile);
        setProfilePic();

        // Connectivity is checked only when the view is created, so a later change shows up only
        // after the view is rebuilt.
        if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))){
            Ll_no_internet.setVisibility(View.GONE);
            ll_home_buttons.setVisibility(View.VISIBLE);
            home_separator.setVisibility(View.VISIBLE);
            whats_new_head.setVisibility(View.VISIBLE);
            bottomNavigationView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_home_notification).setVisibility(View.VISIBLE);

            // News is fetched only when online; offline the list keeps any earlier items but stays
            // hidden.
            loadLatestNews();
        }else{
            Ll_no_internet.setVisibility(View.VISIBLE);
            ll_home_buttons.setVisibility(View.GONE);
            home_separator.setVisibility(View.GONE);
            whats_new_head.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            bottomNavigationView.setVisibility(View.GONE);
            view.findViewById(R.id.btn_home_notification).setVisibility(View.GONE);


        }



        return view;
    }

    public void setProfilePic() {
        Employee emp = AppData.getEmployee(getActivity());

        // A missing, empty or whitespace-only picture name falls back to the bundled placeholder.
        if (emp != null && emp.getProfilePic() != null && !"".equals(emp.getProfilePic().trim())) {
            // The signature built from getPicUpdatedOn gives Glide a new cache key whenever the
            // update time changes, so a replaced picture stored under the same file name is
            // reloaded instead of served from cache.
            GlideApp.with(this).load(AppConfig.MEDIA_URL + emp.getProfilePic()).signature(new ObjectKey("" + emp.getPicUpdatedOn())).circleCrop().into(ibProfile);
        } else {
            GlideApp.with(this).load(R.drawable.no_pic).circleCrop().into(ibProfile);
        }
    }

    /**
     * Wraps each shortcut button's image in a HomeIconAnimation whose onAnimationFinish does that
     * button's navigation. It checks getActivity() first because the animation can end after the
     * fragment has left its activity.
     */
    private void setUpIconAnimations() {
        newsAnimation = new HomeIconAnimation((AnimationDrawable) getResources().getDrawable(R.drawable.news_animation)) {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationFinish() {
                if (getActivity() != null) {
                    ((HomeActivity) getActivity()).addNewsFragment();
                    ((HomeActivity) getActivity()).setNewsSelected();
                }
            }
        };

        innovationAnimation = new HomeIconAnimation((AnimationDrawable) getResources().getDrawable(R.drawable.innovation_icon_animation)) {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationFinish() {
                if (getActivity() != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
                    startActivity(browserIntent);
                }
            }
        };

        surveryAnimation = new HomeIconAnimation((AnimationDrawable) getResources().getDrawable(R.drawable.survey_animation)) {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationFinish() {
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), VacanciesActivity.class));
                    // Of the three animations, only the survey one is stopped after it navigates.
                    surveryAnimation.stop();
                }
            }
        };

        newsBtn.setImageDrawable(newsAnimation);
        innovationBtn.setImageDrawable(innovationAnimation);
        surveyBtn.setImageDrawable(surveryAnimation);

    }

    private void loadLatestNews() {
        UIHandlers.showLoading(getActivity());
        // The list is cleared and refilled only on success, so an error keeps the items already
        // shown.
        SaadaAPI.getLatestNews(getActivity(), 1, new IDataResponseList<News>() {
            @Override
            public void onSuccess(List<News> response) {
                UIHandlers.hideLoading();
                newsList.clear();
                newsList.addAll(response);
                newsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.hideLoading();
                UIHandlers.shortToast(getActivity(), response.getDescription());
            }
        });
    }

    @Override
    public void onClick(View view) {

        // bt_retry detaches and attaches this dashboard, so the network check runs once more in a
        // new onCreateView (HomeActivity.addFragment keeps a dashboard that is already shown).
        switch (view.getId()) {

            // Switching to the news tab is handed to HomeActivity, which these casts assume is the
            // host.
            case R.id.dashboard_news_btn: {
                ((HomeActivity) getActivity()).addNewsFragment();
                ((HomeActivity) getActivity()).setNewsSelected();
                break;
            }
            case R.id.dashboard_innovation_btn: {
                // The innovation button opens ConstantVariable.Oic_url through an ACTION_VIEW
                // intent, so whichever app handles that address opens it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConstantVariable.Oic_url)));
                break;
            }
            case R.id.dashboard_survey_btn: {
                startActivity(new Intent(getActivity(), VacanciesActivity.class));
                break;
            }
            case R.id.btn_home_notification:
                startActivity(new Intent(getActivity(), NotificationsActivity.class));
                break;
            case R.id.btn_home_profile: {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                // The locally stored employee is passed under the "emp" extra.
                intent.putExtra("emp", AppData.getEmployee(getActivity()));
                startActivity(intent);
            }
            break;
            case R.id.et_dashboard_search: {
                startActivity(new Intent(getActivity(), ProfileSearchActivity.class));
                break;

            }case R.id.bt_retry: {

                getFragmentManager().beginTransaction().detach(this).attach(this).commit();

                break;

            }


        }


    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).setHomeSelected();
        // newsAdapter is null only if the view has not been created yet; otherwise the items are
        // rebound when the user returns to this screen.
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
        // update notification icon
        setNotificationIcon();

        /* To prevent happiness dialog and notification redirection showing at the same time,
        *  the happiness dialog is skipped on the first resume when the activity was opened with extras */
        HomeActivity homeActivity = (HomeActivity) getActivity();

        // The flag on HomeActivity limits this skip to one resume: the first resume with extras
        // sets it, and later resumes go on to the happiness check.
        if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null && !homeActivity.notificationLoaded) {
            //notification redirection is given priority and happiness dialog will be loaded on a later resume
            homeActivity.notificationLoaded = true;
        } else {
            //Happiness dialog on resume
            showHappinessFragment();
        }

        // Runs on every resume, so each return to the dashboard sends one consent request.
        getConsented();

    }

    public void setNotificationIcon() {

        // Guards against calls after the fragment has left its activity. If either the local
        // database or stored app data reports unread notifications, the badged icon is used; a
        // database error is logged and leaves the icon unchanged.
        if (getActivity() != null) {
            try {
                //change notification icon if notifications are not read
                if (SAADADB.hasNewNotifications(getActivity()) || AppData.hasNewNotifications(getActivity())) {
                    notif.setImageResource(R.drawable.icon_notification_layer);
                } else {
                    notif.setImageResource(R.drawable.icon_notification);
                }

            } catch (DBAccessException e) {
                e.printStackTrace();
            }
        }
    }


    public void showHappinessFragment() {

        // Returns early while a happiness dialog opened by this fragment is still on screen.
        if (happinessFragment != null && happinessFragment.getDialog() != null
                && happinessFragment.getDialog().isShowing()) {
            return;
        }


        // A null tracker means no stored answer yet, which leads to the happiness dialog below.
        ReviewTracker rev = AppData.getHappinessResponse(getActivity());
        // Revisit after the configured number of days since the first sad answer
        if (rev != null && rev.getSadCount() >= 3 && DateUtil.diffInDaysFromNow(rev.getFirstReviewDate())
                >= AppConfig.HAPPINESS_ISSUE_POPUP_DAYS) {
            showHappinessRevisitDialog();
        } else if (rev == null || DateUtil.diffInDaysFromNow(rev.getReviewDate()) != 0) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            happinessFragment = new HappinessFragment();
            happinessFragment.show(fm, "happiness");
        }
    }

    public void showHappinessRevisitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        builder.setView(inflater.inflate(R.layout.happiness_revisit, null));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes sends issue status 1 and No sends 0.
                updateIssueStatus(1);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateIssueStatus(0);
            }
        });

        TextView title = new TextView(getActivity());
        title.setText("Happiness Meter");
        title.setPadding(10, 20, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryBlue));
        title.setTextSize(18);
        builder.setCustomTitle(title);

        // Not cancelable, so the user must pick Yes or No to close it.
        builder.setCancelable(false);

        // Dismissing the previous prompt keeps repeated resumes from stacking copies.
        if (revisitDialog != null) {
            revisitDialog.dismiss();
        }

        revisitDialog = builder.show();
    }

    public void updateIssueStatus(int issueStatus) {
        // Loading is hidden in both callbacks; only errors are shown to the user.
        UIHandlers.showLoading(getActivity());
        SaadaAPI.updateIssueStatus(getActivity(), issueStatus, new IDataResponse<APIResponse>() {
            @Override
            public void onSuccess(APIResponse response) {
                UIHandlers.hideLoading();

            }

            @Override
            public void onError(APIResponse response) {
                UIHandlers.shortToast(getActivity(), response.getDescription());
                UIHandlers.hideLoading();
            }
        });
    }

    private void getConsented() {

        // Loading is shown for each resume's consent check and hidden at the start of both
        // callbacks.
        UIHandlers.showLoading(getActivity());
        SaadaAPI.gethasConsented(getActivity(), new IDataResponse<HasConsentedResponse>() {
            @Override
            public void onSuccess(HasConsentedResponse response) {
                UIHandlers.hideLoading();

                Log.e("Consented_post",  new Gson().toJson(response));
                // The consent dialog opens only when the server reports no consent, and it is
                // skipped if one is already showing, or if the dashboard was left meanwhile (the
                // next resume checks again).
                if (!response.getData() && isResumed()) {
                    if (consentFragment != null && consentFragment.getDialog() != null
                            && consentFragment.getDialog().isShowing()) {

                        return;

                    }

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    consentFragment = new ConsentFragment();
                    // setCancelable(false) blocks back presses and outside taps, so the dialog
                    // closes through ConsentFragment's own dismiss after a successful consent.
                    consentFragment.setCancelable(false);
                    consentFragment.show(fm, "happiness");


                }

            }

            @Override
            public void onError(APIResponse response) {

                UIHandlers.hideLoading();
                UIHandlers.shortToast(getActivity(),response.getDescription());

            }
        });


    }
}
