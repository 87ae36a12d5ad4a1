/*
 * Stand-in for the publisher's account model that mails a verification code (com.gasdk.gup.mvpmodel, over its
 * account server: a sign-in service, not rebuilt). It checks the address and "sends" a new six-digit code, which no
 * mail carries; answer: message 81 {type:"sendMailCode", msg:{mail, code}}, errcode -1 for a bad address.
 */
package com.gasdk.gup.mvpmodel;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.security.SecureRandom;

import standin.Reply;

public class EmailNoUiModel {

    private static final EmailNoUiModel SINGLE = new EmailNoUiModel();
    private final SecureRandom random = new SecureRandom();

    public static EmailNoUiModel getSingle() {
        return SINGLE;
    }

    public void sendMailCode(String mail) {
        if (TextUtils.isEmpty(mail) || !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            Reply.send(-1, "sendMailCode", Reply.json("mail", mail, "code", -1));
            return;
        }
        String sent = String.format("%06d", random.nextInt(1000000));
        Log.i("EmailNoUiModel", "code for " + mail + ": " + sent);
        Reply.send(0, "sendMailCode", Reply.json("mail", mail, "code", 0));
    }
}
