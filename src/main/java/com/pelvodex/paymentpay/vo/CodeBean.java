/*
 * Holds a status code, a message and a list of amount entries, each with a display label and a
 * selected flag.
 */
package com.pelvodex.paymentpay.vo;

import java.io.Serializable;
import java.util.List;

public class CodeBean implements Serializable{

    public List<CodeItem> data;
    public String msg;
    public int status;

    public List<CodeItem> getData() {
        return data;
    }

    public static class CodeItem {

        public double amount;
        public String label;
        /**
         * The only field here with a setter, so callers can mark an entry chosen after it is
         * built.
         */
        public boolean selected;

        public double getAmount() {
            return amount;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getLabel() {
            return label;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
