/*
 * Models one entry of the notification feed and turns its numeric contextType into the icon,
 * headline and target screen the feed needs. getIcon and getIntent are plain switches over the
 * twenty type codes. getSpannableTitle builds the headline and hands off to createSpannableForUser
 * when another employee acted. The spans made there call back into getIntent and open the profile
 * of participatorEmpRid, so a new type code needs a case in all three switches. State is set once
 * by the constructor and read through getters; there are no setters.
 */
package com.dravivo.carrefour.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.benefits.BenefitsActivity;
import com.dravivo.carrefour.broadcast.BroadcastActivity;
import com.dravivo.carrefour.innovation.InnovationDetailsActivity;
import com.dravivo.carrefour.news.NewsDetailActivity;
import com.dravivo.carrefour.profile.ProfileActivity;
import com.dravivo.carrefour.survey.SurveyListActivity;
import com.dravivo.carrefour.vacancy.VacanciesActivity;

public class Notification {

    /**
     * The row-layout codes 101 and 102 lie outside the 1 to 20 range of the contextType codes
     * below, so the two groups never share a value.
     */
    public static final int VIEW_TYPE_IMAGE = 101;
    public static final int VIEW_TYPE_TEXT = 102;
    public static final int NOTIFICATION_UNREAD = 0;
    public static final int NOTIFICATION_READ = 1;

    /**
     * contextType holds one of the codes 1 to 20. Any other value falls to the default branch of
     * every switch here, giving the button_prime_blue icon, a null Intent and the title
     * "Notification".
     */
    public static final int NEWS_ADDED = 1;
    public static final int MENTIONED_IN_NEWS_COMMENT = 2;
    public static final int REPLIED_NEWS_COMMENT = 3;
    public static final int LIKED_NEWS_COMMENT = 4;

    public static final int MENTIONED_IN_IDEA_COMMENT = 5;
    public static final int LIKED_IDEA = 6;
    public static final int REPLIED_IDEA_COMMENT = 7;
    public static final int LIKED_IDEA_COMMENT = 8;

    /**
     * Codes 9 and 11 share an icon and a title, as do 10 and 12; they differ only in whether
     * getIntent opens the news screen or the idea screen.
     */
    public static final int PENDING_NEWS_COMMENTS_APPROVED = 9;
    public static final int PENDING_NEWS_COMMENTS_REJECTED = 10;
    public static final int PENDING_IDEA_COMMENTS_APPROVED = 11;
    public static final int PENDING_IDEA_COMMENTS_REJECTED = 12;
    public static final int PENDING_IDEA_APPROVED = 13;
    public static final int PENDING_IDEA_REJECTED = 14;

    /**
     * Codes 15 to 20 never show a participant name, and getSpannableTitle gives 16 to 20 the
     * generic title.
     */
    public static final int SURVEY_ADDED = 15;
    public static final int BROADCAST_ADDED = 16;
    public static final int MESSAGE_RECEIVED = 17;
    public static final int BENEFITS_ADDED = 18;
    public static final int VACANCIES_ADDED = 19;
    public static final int SCHEDULE_RECEIVED = 20;

    private int notRid;
    private int empRid;
    private String rawText;
    private String imagePath;
    private int contextType;
    /**
     * contextRid is the id of the news item or idea. getIntent passes it as an extra only for
     * those two screens and ignores it for every other type.
     */
    private int contextRid;
    /**
     * A zero participatorEmpRid or a null participatorName makes the comment types fall back to a
     * "Someone ..." headline without links.
     */
    private int participatorEmpRid;
    private String participatorName;
    private String datetime;
    private int isRead;
    String userDisplayName;
    /**
     * Boxed, but the constructor always stores true or false here, never null.
     */
    Boolean adminAnonymous;

    public Notification(int notRid, String rawText, String imagePath, int contextType, int contextRid, int participatorEmpRid, String participatorName, String datetime, int isRead, String userDisplayName, int adminAnonymous) {
        this.notRid = notRid;
        this.rawText = rawText;
        this.imagePath = imagePath;
        this.contextType = contextType;
        this.contextRid = contextRid;
        this.participatorEmpRid = participatorEmpRid;
        this.participatorName = participatorName;
        this.datetime = datetime;
        this.isRead = isRead;
        this.userDisplayName = userDisplayName;
        // Only the exact value 1 maps to true; 0, 2 and -1 all store false.
        if(adminAnonymous == 1) {
            this.adminAnonymous = true;
        } else {
            this.adminAnonymous = false;
        }

    }

    public int getNotRid() {
        return notRid;
    }

    public int getEmpRid() {
        return empRid;
    }

    public String getRawText() {
        return rawText;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getContextType() {
        return contextType;
    }

    public int getContextRid() {
        return contextRid;
    }

    public int getParticipatorEmpRid() {
        return participatorEmpRid;
    }

    public String getParticipatorName() {
        return participatorName;
    }

    public String getDatetime() {
        return datetime;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public Boolean getAdminAnonymous() {
        return adminAnonymous;
    }

    /**
     * Several types share a drawable. Codes 9, 11 and 16 use the approved-comment icon, 10 and 12
     * use the rejected-comment icon, and 15, 18 and 19 use the survey icon. Codes 17 and 20 and
     * any unknown code fall to button_prime_blue.
     */
    public int getIcon() {
        switch (contextType) {

            case NEWS_ADDED:
                return R.drawable.news_added;

            case MENTIONED_IN_NEWS_COMMENT:
                return R.drawable.mentioned_in_news_comment;

            case REPLIED_NEWS_COMMENT:
                return R.drawable.replied_news_comment;

            case LIKED_NEWS_COMMENT:
                return R.drawable.liked_news_comment;

            case MENTIONED_IN_IDEA_COMMENT:
                return R.drawable.mentioned_in_idea_comment;

            case LIKED_IDEA:
                return R.drawable.liked_idea;

            case REPLIED_IDEA_COMMENT:
                return R.drawable.replied_idea_comment;

            case LIKED_IDEA_COMMENT:
                return R.drawable.liked_idea_comment;

            case PENDING_NEWS_COMMENTS_APPROVED:
                return R.drawable.pending_comments_approved;

            case PENDING_NEWS_COMMENTS_REJECTED:
                return R.drawable.pending_comments_rejected;

            case PENDING_IDEA_COMMENTS_APPROVED:
                return R.drawable.pending_comments_approved;

            case PENDING_IDEA_COMMENTS_REJECTED:
                return R.drawable.pending_comments_rejected;

            case PENDING_IDEA_APPROVED:
                return R.drawable.pending_idea_approved;

            case PENDING_IDEA_REJECTED:
                return R.drawable.pending_idea_rejected;

            case SURVEY_ADDED:
                return R.drawable.survey_added;

            case BROADCAST_ADDED:
                return R.drawable.pending_comments_approved;

            case MESSAGE_RECEIVED:
                return R.drawable.button_prime_blue;

            case BENEFITS_ADDED:
                return R.drawable.survey_added;

            case VACANCIES_ADDED:
                return R.drawable.survey_added;

            case SCHEDULE_RECEIVED:
                return R.drawable.button_prime_blue;

            default:
                return R.drawable.button_prime_blue;

        }
    }

    /**
     * Returns the Intent for the notification's subject, or null for codes 14, 17 and 20 and for
     * any unknown code, so callers must check before starting it. The spans from
     * createSpannableForUser start the result directly; this holds because only types 2 to 8 reach
     * them, and each of those gets a non-null Intent here.
     */
    public Intent getIntent(Context context) {
        switch (contextType) {

            // The labels fall through without break, and each block ends in return, so no case
            // runs into the next block; types 1 to 4, 9 and 10 all open the news detail.
            case NEWS_ADDED:
            case MENTIONED_IN_NEWS_COMMENT:
            case REPLIED_NEWS_COMMENT:
            case LIKED_NEWS_COMMENT:

            case PENDING_NEWS_COMMENTS_APPROVED:
            case PENDING_NEWS_COMMENTS_REJECTED: {
                Intent newsIntent = new Intent(context, NewsDetailActivity.class);
                newsIntent.putExtra(NewsDetailActivity.EXTRA_NEWS_RID, getContextRid());
                return newsIntent;
            }

            case MENTIONED_IN_IDEA_COMMENT:
            case LIKED_IDEA:
            case REPLIED_IDEA_COMMENT:
            case LIKED_IDEA_COMMENT:

            case PENDING_IDEA_COMMENTS_APPROVED:
            case PENDING_IDEA_COMMENTS_REJECTED:
            case PENDING_IDEA_APPROVED: {
                Intent ideaIntent = new Intent(context, InnovationDetailsActivity.class);
                ideaIntent.putExtra(InnovationDetailsActivity.EXTRA_IDEA_RID, getContextRid());
                return ideaIntent;
            }

            // The survey, broadcast, benefits and vacancy list screens get no id extra, so
            // contextRid is not used for them.
            case SURVEY_ADDED: {
                return new Intent(context, SurveyListActivity.class);
            }

            case BROADCAST_ADDED: {
                return new Intent(context, BroadcastActivity.class);
            }

            case MESSAGE_RECEIVED: {
                return null;
            }

            case BENEFITS_ADDED: {
                return new Intent(context, BenefitsActivity.class);
            }

            case VACANCIES_ADDED: {
                return new Intent(context, VacanciesActivity.class);
            }

            case SCHEDULE_RECEIVED: {
                return null;
            }

            default: {
                return null;
            }
        }
    }


    /**
     * Builds the headline for a row. For mention, reply and like types with a known participant,
     * it returns participatorName followed by the action, with links from createSpannableForUser,
     * for example "X Y liked your comment". Every other case is a plain SpannableString. The
     * context is used only by the link spans when they are clicked.
     */
    public SpannableString getSpannableTitle(final Context context) {
        switch (contextType) {

            case NEWS_ADDED:
                return new SpannableString("Admin added news");

            case MENTIONED_IN_NEWS_COMMENT:
            case MENTIONED_IN_IDEA_COMMENT:
                // A linked headline needs both a non-null name and a non-zero participatorEmpRid,
                // which is the id the name link opens.
                if(participatorName != null && participatorEmpRid != 0) {
                    return createSpannableForUser(context, "mentioned you in comment");
                } else {
                    return new SpannableString("Someone mentioned you in a comment");
                }

            case REPLIED_NEWS_COMMENT:
            case REPLIED_IDEA_COMMENT:
                if(participatorName != null && participatorEmpRid != 0) {
                    return createSpannableForUser(context, "replied to your comment");
                } else {
                    return new SpannableString("Someone replied to your comment");
                }

            case LIKED_NEWS_COMMENT:
            case LIKED_IDEA_COMMENT:
                if(participatorName != null && participatorEmpRid != 0) {
                    return createSpannableForUser(context, "liked your comment");
                } else {
                    return new SpannableString("Someone liked your comment");
                }

            // Unlike the comment types, only the name is checked here, so a zero
            // participatorEmpRid still produces a linked headline.
            case LIKED_IDEA: {
                if(participatorName != null) {
                    return createSpannableForUser(context, "liked your idea");
                } else {
                    return new SpannableString("Someone liked your idea");
                }
            }

            case PENDING_NEWS_COMMENTS_APPROVED:
            case PENDING_IDEA_COMMENTS_APPROVED:
                return new SpannableString("Your Comment has been approved");

            case PENDING_NEWS_COMMENTS_REJECTED:
            case PENDING_IDEA_COMMENTS_REJECTED:
                return new SpannableString("Your comment has been rejected");

            case PENDING_IDEA_APPROVED: {
                return new SpannableString("Your Idea has been Approved");
            }

            case PENDING_IDEA_REJECTED: {
                return new SpannableString("Your Idea has been rejected");
            }

            case SURVEY_ADDED:
                return new SpannableString("New survey has been added");

            // Codes 16 to 20 and unknown codes share the generic title.
            case BROADCAST_ADDED:
            case MESSAGE_RECEIVED:
            case BENEFITS_ADDED:
            case VACANCIES_ADDED:
            case SCHEDULE_RECEIVED:
            default: {
                return new SpannableString("Notification");
            }
        }
    }

    /**
     * Builds participatorName, a space and the action text, then adds two links, neither
     * underlined. The name link opens ProfileActivity for participatorEmpRid. The action link
     * starts getIntent(context) and is drawn black. With name "X Y" and "liked your comment" the
     * text has 22 characters: the name link covers 0 to 3, and the action link and colour cover 4
     * to 22, skipping the space at 3. participatorName must be non-null, which getSpannableTitle
     * checks before calling.
     */
    private SpannableString createSpannableForUser(final Context context, String text) {

        String firstName = participatorName.split(" ")[0];
        String fullName = participatorName;
        SpannableString spannable;

        // Mentions and replies from an anonymous admin show the display name without links
        if(text.equalsIgnoreCase("mentioned you in comment") || text.equalsIgnoreCase("replied to your comment")) {
            // Only mention and reply texts reach this branch. They are found by comparing with
            // getSpannableTitle's literal strings, ignoring case, so editing either side breaks
            // the match, and like headlines never take the anonymous form.
            if(adminAnonymous) {
                spannable = new SpannableString(userDisplayName + " " + text);
            } else {
                spannable = new SpannableString(participatorName + " " + text);
                // The name link stops at participatorName.length(), so the space between name and
                // action belongs to neither link.
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra(ProfileActivity.EXTRA_EMP_RID, participatorEmpRid);
                        context.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The super call applies the default link styling, and only the underline
                        // is removed afterwards.
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }

                }, 0, participatorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The action link runs from just past the space to the end of the text.
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(getIntent(context));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }

                }, participatorName.length()+1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Colours the action text black over exactly the action link's range, while the
                // name keeps its link styling.
                spannable.setSpan(new ForegroundColorSpan(Color.BLACK), participatorName.length()+1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // Like headlines always show participatorName, whatever adminAnonymous holds, and
            // their spans match the non-anonymous branch above.
            spannable = new SpannableString(participatorName + " " + text);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra(ProfileActivity.EXTRA_EMP_RID, participatorEmpRid);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

            }, 0, participatorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    context.startActivity(getIntent(context));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

            }, participatorName.length()+1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(new ForegroundColorSpan(Color.BLACK), participatorName.length()+1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

}
