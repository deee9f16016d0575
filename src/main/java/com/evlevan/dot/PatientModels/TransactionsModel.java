/*
 * Plain holder for one wallet transaction. It stores the id, type, amount, date and status as
 * text, plus a numeric status id and the wallet balance as text. The field and accessor names keep
 * their underscores, so each getter and setter pairs with the field of the same name.
 */
package com.evlevan.dot.PatientModels;

public class TransactionsModel {

    private String transaction_id;
    private String transaction_type;
    /**
     * Amount and balance are strings, so any sum or comparison must parse them first, for example
     * new BigDecimal("250.00"), and must cope with null.
     */
    private String transaction_amount;
    private String transaction_date;
    private String transaction_status;
    private int transaction_status_id;
    private String wallet_balance;

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }

    public String getTransaction_amount() {
        return transaction_amount;
    }

    public void setTransaction_amount(String transaction_amount) {
        this.transaction_amount = transaction_amount;
    }

    public String getTransaction_date() {
        return transaction_date;
    }

    public void setTransaction_date(String transaction_date) {
        this.transaction_date = transaction_date;
    }

    public String getTransaction_status() {
        return transaction_status;
    }

    public void setTransaction_status(String transaction_status) {
        this.transaction_status = transaction_status;
    }

    public void setTransaction_status_id(int transaction_status_id) {
        this.transaction_status_id = transaction_status_id;
    }

    public String getWallet_balance() {
        return wallet_balance;
    }

    public void setWallet_balance(String wallet_balance) {
        this.wallet_balance = wallet_balance;
    }
}
