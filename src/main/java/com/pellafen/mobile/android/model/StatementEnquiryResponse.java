/*
 * Response to a statement enquiry: the base result code plus an optional list of statement
 * transactions, their currency and a success flag.
 */
package com.pellafen.mobile.android.model;

import com.pellafen.mobile.android.enums.CurrencyCodeType;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class StatementEnquiryResponse extends BaseResponse {

    /**
     * Not inline, so the transactions sit inside one statementTransactions wrapper element. If
     * that wrapper is missing, the list stays null rather than empty.
     */
    @ElementList(required = false, type = StatementTransaction.class)
    private List<StatementTransaction> statementTransactions;

    public List<StatementTransaction> getStatementTransactions() {
        return this.statementTransactions;
    }

    public void setStatementTransactions(
            List<StatementTransaction> statementTransactions) {
        this.statementTransactions = statementTransactions;
    }

    @Element(required = false)
    private CurrencyCodeType txnCurrency;

    public CurrencyCodeType getTxnCurrency() {
        return txnCurrency;
    }

    public void setTxnCurrency(CurrencyCodeType txnCurrency) {
        this.txnCurrency = txnCurrency;
    }

    /**
     * Boxed Boolean, so null means the element was absent, which is distinct from false.
     */
    @Element(name = "successful", required = false)
    private Boolean successful;

    public Boolean getSuccessful() {
        return this.successful;
    }

    public void setSuccessful(Boolean successful) {
        this.successful = successful;
    }


}
