package com.dravivo.carrefour.util.comment;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.dravivo.carrefour.api.APIResponse;
import com.dravivo.carrefour.api.IDataResponseList;
import com.dravivo.carrefour.api.SaadaAPI;
import com.dravivo.carrefour.models.Employee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Comment field with @mentions. After initMentions, typing '@' followed by a name searches the
 * employees and offers them in a drop-down; picking one replaces "@query" with "@Name " and marks
 * the name with a MentionSpan. Backspace into a mention deletes the whole mention. getMentions()
 * reads the marked names back as Mention objects.
 */
public class CommentEditText extends AppCompatEditText {

    private static final int MIN_QUERY_LENGTH = 1;
    private static final int MAX_QUERY_LENGTH = 30;
    private static final long SEARCH_DELAY_MS = 300;

    private Context hostContext;
    private boolean mentionsEnabled = false;

    /**
     * True while this class edits the text itself, so its own watcher ignores those changes.
     */
    private boolean internalEdit = false;
    private MentionSpan pendingRemoval;

    /**
     * Index of the '@' of the query being searched, and the query itself.
     */
    private int queryStart = -1;
    private String pendingQuery;

    private ListPopupWindow candidatePopup;
    private final List<Employee> candidates = new ArrayList<>();

    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            runSearch();
        }
    };

    public CommentEditText(Context context) {
        super(context);
    }

    public CommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns on mention search and whole-mention deletion. context is used for the employee search
     * and the drop-down (an Activity). Calling it again only updates the context.
     */
    public void initMentions(Context context) {
        hostContext = context != null ? context : getContext();
        if (mentionsEnabled) {
            return;
        }
        mentionsEnabled = true;
        addTextChangedListener(new MentionWatcher());
    }

    /**
     * The mentions in the current text, in text order. Offsets are those of the names (without
     * the '@'). Never null.
     */
    public List<Mention> getMentions() {
        List<Mention> mentions = new ArrayList<>();
        final Editable text = getText();
        if (text == null) {
            return mentions;
        }
        MentionSpan[] spans = text.getSpans(0, text.length(), MentionSpan.class);
        Arrays.sort(spans, (a, b) -> Integer.compare(text.getSpanStart(a), text.getSpanStart(b)));
        for (MentionSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            Employee emp = span.getEmployee();
            if (emp == null || start < 0 || end <= start) {
                continue;
            }
            mentions.add(new Mention(emp.getEmpRid(), emp.getEmpName(), emp.getFirebaseId(), start, end));
        }
        return mentions;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelSearch();
        super.onDetachedFromWindow();
    }

    private class MentionWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Only a pure deletion that cuts into a mention removes the whole mention.
            if (internalEdit || count == 0 || after != 0 || !(s instanceof Spanned)) {
                return;
            }
            Spanned spanned = (Spanned) s;
            for (MentionSpan span : spanned.getSpans(start, start + count, MentionSpan.class)) {
                int spanStart = spanned.getSpanStart(span);
                int spanEnd = spanned.getSpanEnd(span);
                if (start < spanEnd && start + count > spanStart) {
                    pendingRemoval = span;
                    break;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Everything is decided before and after the change.
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (internalEdit) {
                return;
            }
            internalEdit = true;
            try {
                removePendingMention(s);
                dropBrokenMentions(s);
            } finally {
                internalEdit = false;
            }
            updateMentionQuery(s);
        }
    }

    /**
     * Deletes what is left of a mention the user has backspaced into, with its '@'.
     */
    private void removePendingMention(Editable s) {
        MentionSpan span = pendingRemoval;
        pendingRemoval = null;
        if (span == null) {
            return;
        }
        int start = s.getSpanStart(span);
        int end = s.getSpanEnd(span);
        s.removeSpan(span);
        if (start < 0 || end < start) {
            return;
        }
        if (start > 0 && s.charAt(start - 1) == '@') {
            start--;
        }
        s.delete(start, end);
    }

    /**
     * A span whose text no longer is the employee's name is trimmed back to the name when the
     * name is still at its start (text typed right after it), otherwise dropped.
     */
    private void dropBrokenMentions(Editable s) {
        for (MentionSpan span : s.getSpans(0, s.length(), MentionSpan.class)) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            String name = span.getEmployee() == null ? null : span.getEmployee().getEmpName();
            if (start < 0 || end <= start || name == null || name.isEmpty()) {
                s.removeSpan(span);
                continue;
            }
            String marked = s.subSequence(start, end).toString();
            if (marked.equals(name) || marked.trim().equals(name.trim())) {
                continue;
            }
            if (marked.length() > name.length() && marked.startsWith(name)) {
                s.setSpan(span, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                s.removeSpan(span);
            }
        }
    }

    /**
     * Finds "@query" right before the cursor ('@' at the start or after white space, query of
     * letters, digits, '.', '_' or '-') and schedules a search for it.
     */
    private void updateMentionQuery(Editable s) {
        int cursor = getSelectionEnd();
        if (cursor < 0 || cursor > s.length()) {
            cancelSearch();
            return;
        }
        int at = -1;
        for (int i = cursor - 1; i >= 0 && cursor - i <= MAX_QUERY_LENGTH + 1; i--) {
            char c = s.charAt(i);
            if (c == '@') {
                if (i == 0 || Character.isWhitespace(s.charAt(i - 1))) {
                    at = i;
                }
                break;
            }
            if (!(Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-')) {
                break;
            }
        }
        if (at < 0) {
            cancelSearch();
            return;
        }
        for (MentionSpan span : s.getSpans(at, cursor, MentionSpan.class)) {
            if (s.getSpanStart(span) < cursor && s.getSpanEnd(span) > at) {
                // The cursor sits in a finished mention.
                cancelSearch();
                return;
            }
        }
        String query = s.subSequence(at + 1, cursor).toString();
        if (query.length() < MIN_QUERY_LENGTH) {
            cancelSearch();
            return;
        }
        if (at == queryStart && query.equals(pendingQuery)) {
            return;
        }
        queryStart = at;
        pendingQuery = query;
        removeCallbacks(searchRunnable);
        postDelayed(searchRunnable, SEARCH_DELAY_MS);
    }

    private void runSearch() {
        final String query = pendingQuery;
        final int at = queryStart;
        if (query == null || at < 0 || hostContext == null) {
            return;
        }
        SaadaAPI.searchEmployees(hostContext, query, new IDataResponseList<Employee>() {
            @Override
            public void onSuccess(List<Employee> employees) {
                // A reply for a query the user has typed past is ignored.
                if (at == queryStart && query.equals(pendingQuery)) {
                    showCandidates(employees);
                }
            }

            @Override
            public void onError(APIResponse error) {
                dismissCandidates();
            }
        });
    }

    private void showCandidates(List<Employee> employees) {
        candidates.clear();
        List<String> names = new ArrayList<>();
        if (employees != null) {
            for (Employee emp : employees) {
                if (emp != null && emp.getEmpName() != null && !emp.getEmpName().trim().isEmpty()) {
                    candidates.add(emp);
                    names.add(emp.getEmpName().trim());
                }
            }
        }
        if (candidates.isEmpty() || getWindowToken() == null || hostContext == null) {
            dismissCandidates();
            return;
        }
        if (candidatePopup == null) {
            candidatePopup = new ListPopupWindow(hostContext);
            candidatePopup.setAnchorView(this);
            candidatePopup.setModal(false);
            candidatePopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            candidatePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position >= 0 && position < candidates.size()) {
                        insertMention(candidates.get(position));
                    }
                }
            });
        }
        candidatePopup.setAdapter(new ArrayAdapter<>(hostContext, android.R.layout.simple_list_item_1, names));
        candidatePopup.show();
    }

    /**
     * Replaces "@query" with "@Name " and marks Name as a mention of emp.
     */
    private void insertMention(Employee emp) {
        Editable s = getText();
        int at = queryStart;
        int cursor = getSelectionEnd();
        cancelSearch();
        if (s == null || at < 0 || at >= s.length() || s.charAt(at) != '@' || cursor <= at || cursor > s.length()) {
            return;
        }
        String name = emp.getEmpName().trim();
        internalEdit = true;
        try {
            s.replace(at, cursor, "@" + name + " ");
            s.setSpan(new MentionSpan(Color.BLUE, emp), at + 1, at + 1 + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } finally {
            internalEdit = false;
        }
        setSelection(Math.min(at + name.length() + 2, s.length()));
    }

    private void cancelSearch() {
        removeCallbacks(searchRunnable);
        pendingQuery = null;
        queryStart = -1;
        dismissCandidates();
    }

    private void dismissCandidates() {
        if (candidatePopup != null && candidatePopup.isShowing()) {
            candidatePopup.dismiss();
        }
    }
}
