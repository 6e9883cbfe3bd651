/*
 * Holds a username, a password kept in encrypted form, and a remember-password flag. It is built
 * either from plain values, encrypting the password through BookshareCrypto, or from the first row
 * of a cursor, whose password column is taken as already encrypted. getDecryptedPassword reverses
 * the encryption when the plain text is needed.
 */
package com.draletro.mobile.daisy.c.a.database;

import android.database.Cursor;

import com.draletro.mobile.daisy.bookshare.BookshareCrypto;

public final class LoginCredentials {
    private String username;
    private String password;
    private boolean rememberPassword;

    public LoginCredentials(String username, String password,
            boolean rememberPassword) {
        this.username = username;
        try {
            this.password = BookshareCrypto.encrypt(password);
        } catch (Exception ex) {
            // A failed encryption stores an empty password instead of throwing.
            this.password = "";
        }
        this.rememberPassword = rememberPassword;
    }

    public LoginCredentials(Cursor c) {
        // On an empty cursor every field keeps its default: null strings and false.
        if (c.moveToFirst()) {
            String[] colNames = c.getColumnNames();
            for (int i = 0; i < colNames.length; i++) {
                if (colNames[i].equalsIgnoreCase("username")) {
                    this.username = c.getString(i);
                } else if (colNames[i].equalsIgnoreCase("password")) {
                    this.password = c.getString(i);
                } else if (colNames[i].equalsIgnoreCase("remember_pw")) {
                    // Any nonzero stored integer counts as true.
                    this.rememberPassword = (c.getInt(i) != 0) ? true : false;
                }
            }
        }
    }

    public final String getUsername() {
        return this.username;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getDecryptedPassword() {
        String decrypted;
        try {
            decrypted = BookshareCrypto.decrypt(this.password);
        } catch (Exception e) {
            decrypted = "";
        }
        return decrypted;
    }

    public final boolean getRememberPassword() {
        return this.rememberPassword;
    }
}
