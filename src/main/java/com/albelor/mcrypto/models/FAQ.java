/*
 * An immutable question and answer with an id; equality and hashing use all three fields, so
 * FAQAdapter rebinds a row whenever its text changes.
 */
package com.albelor.mcrypto.models;

import java.util.Objects;

/**
 * A question of the help screen with its answer.
 */
public class FAQ {
    private final String id;
    private final String question;
    private final String answer;

    public FAQ(String id, String question, String answer) {
        this.id = id;
        this.question = question;
        this.answer = answer;
    }

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FAQ)) return false;
        FAQ faq = (FAQ) o;
        // Through Objects.equals, two null fields count as equal.
        return Objects.equals(id, faq.id) && Objects.equals(question, faq.question) && Objects.equals(answer, faq.answer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, question, answer);
    }
}
