/*
 * Holds seven string settings as a plain value object with a getter and setter for each; nothing
 * in it reads, combines or checks the values.
 */
package com.pax.poslink.fullIntegration;

public class TerminalConfiguration {
    /**
     * Every field starts as "", so a getter returns an empty string rather than null until its
     * setter runs. Setters store whatever they are given, null included, with no format check on
     * the date, time, code or exponent text.
     */
    private String emvKernelConfigurationSelection = "";
    private String transactionDate = "";
    private String transactionTime = "";
    private String currencyCode = "";
    private String currencyExponent = "";
    private String merchantCategoryCode = "";
    private String transactionSequenceNumber = "";

    public String getEmvKernelConfigurationSelection() {
        return emvKernelConfigurationSelection;
    }

    public void setEmvKernelConfigurationSelection(String emvKernelConfigurationSelection) {
        this.emvKernelConfigurationSelection = emvKernelConfigurationSelection;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyExponent() {
        return currencyExponent;
    }

    public void setCurrencyExponent(String currencyExponent) {
        this.currencyExponent = currencyExponent;
    }

    public void setMerchantCategoryCode(String merchantCategoryCode) {
        this.merchantCategoryCode = merchantCategoryCode;
    }

    public String getMerchantCategoryCode() {
        return this.merchantCategoryCode;
    }

    public void setTransactionSequenceNumber(String transactionSequenceNumber) {
        this.transactionSequenceNumber = transactionSequenceNumber;
    }

    public String getTransactionSequenceNumber() {
        return this.transactionSequenceNumber;
    }
}
