package com.dravivo.carrefour.util.comment;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import com.dravivo.carrefour.models.Employee;

/**
 * Marks a mentioned employee's name inside a CommentEditText: drawn bold in color, and carries the
 * employee so CommentEditText.getMentions() can report who is mentioned.
 */
public class MentionSpan extends CharacterStyle implements UpdateAppearance {

    private final int color;
    private final Employee employee;

    public MentionSpan(int color, Employee employee) {
        this.color = color;
        this.employee = employee;
    }

    public Employee getEmployee() {
        return employee;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(color);
        paint.setFakeBoldText(true);
    }
}
