// Stand-in for RecordView (com.devlomi.record_view): the library's resource ids, mapped onto the
// app's ids (declared in res/values/strings_chat.xml).
package com.devlomi.record_view;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int basket_img = com.alrovik.partner.R.id.basket_img;

        private id() {
        }
    }
}
