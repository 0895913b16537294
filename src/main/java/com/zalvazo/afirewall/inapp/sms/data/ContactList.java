package com.zalvazo.afirewall.inapp.sms.data;

import com.zalvazo.afirewall.inapp.contacts.Contact;

import java.util.ArrayList;

/**
 * The recipients of a conversation.
 */
public class ContactList extends ArrayList<Contact> {
    private static final long serialVersionUID = 1L;

    /**
     * The recipients' names (the number where there is no name), joined by separator.
     */
    public String formatNames(String separator) {
        StringBuilder names = new StringBuilder();
        for (Contact c : this) {
            if (names.length() > 0) {
                names.append(separator);
            }
            names.append(c.getName());
        }
        return names.toString();
    }

    public String[] getNumbers() {
        String[] numbers = new String[size()];
        for (int i = 0; i < size(); i++) {
            numbers[i] = get(i).getNumber();
        }
        return numbers;
    }
}
