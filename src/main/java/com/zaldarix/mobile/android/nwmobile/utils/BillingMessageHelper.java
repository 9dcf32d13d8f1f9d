/*
 * Turns billing message parameters into labelled name-value pairs and picks the one billing
 * message shown for an account. A static two-level map, from message id to parameter name to a
 * converter holding a localized label, is built on the first lookup from the Context passed in and
 * is kept after that. getParameterNameValuePair finds the converter for an id and parameter and
 * converts the value with it. findTheOne sets an account's message from its related accounts, from
 * a built "billing.info.unavailable" detail, or from its own billing details, and it uses
 * getParameterNameValuePair for the built detail.
 */
package com.zaldarix.mobile.android.nwmobile.utils;

import android.content.Context;
import android.util.Log;

import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.model.Account;
import com.zaldarix.mobile.android.nwmobile.model.BillingDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class BillingMessageHelper {

    /**
     * Parameter name used for messages that take no value; such a message stores one converter
     * under this key, and it is looked up with a null value.
     */
    public static final String NO_PARAMS = "noParams";
    /**
     * Message id mapped to parameter name mapped to converter; the labels are resolved from
     * resources once, when the map is first built, and are not reloaded.
     */
    private static final Map<String, Map<String, ParamConverter>> parameterMapping = new HashMap<String, Map<String, ParamConverter>>();

    /**
     * Checks the parameter mapping to find a converter for the given parameter and converts the value with it.
     * @param id The name of the parameter name template to find.
     * @return The name-value pair for the given parameter name template id.  If there is no parameter name template with that id, null is returned.
     */
    public static NameValuePair getParameterNameValuePair(Context context, String id, String paramName, String paramValue) {
        // Building on the first call means that call's Context supplies every label, even for
        // later callers.
        if(parameterMapping.isEmpty()) {
            generateParameterMappings(context);
        }

        // For example, id "billing.block.PaymentStatus" with "paymentStatus" converts through the
        // payment status label; an unknown id, or a name not mapped under that id (such as
        // "installmentDate" under "billing.block.PleaseMakePayment.currency"), returns null.
        Map<String, ParamConverter> mapping = parameterMapping.get(id);
        if(mapping != null) {
            if(mapping.get(paramName)!=null){
                return mapping.get(paramName).convert(paramValue);
            }
            return null;
        }
        else {
            return null;
        }
    }

    /**
     * The account's message is chosen in this order: a related account's unavailable detail, a
     * built unavailable detail when a billing account has no related account list, then an
     * unavailable or BLOCK detail from the account's own details.
     */
    public static void findTheOne(Context context, Account account) {
        BillingDetail billingDetail;
        //Check if this is a billing account and contains no relatedAccounts.
        //If so there is no further possible source of data and a message is generated.
        if(account.getLineOfBusiness().equalsIgnoreCase("Billing Account")){
            if(account.getRelatedAccounts() != null) {
                for(Account relatedAcct : account.getRelatedAccounts()) {
                    // Checked at the top of each pass, because the inner break only leaves the
                    // detail loop; this stops the search after the first related account that
                    // supplied a message, and skips it entirely if the account already had one.
                    if(account.getAccountMessage() != null) {
                        Log.d("BillingMessageHelper", "Neo has been found...");
                        break;
                    }
                    if(relatedAcct.getBillingDetails() != null) {
                        for(BillingDetail billDetail : relatedAcct.getBillingDetails()) {
                           // Either unavailable id matches regardless of case; the first match
                           // within a related account is used, so getDetail is expected to be
                           // non-null.
                           if( billDetail.getDetail().equalsIgnoreCase("billing.info.unavailable") ||
                               billDetail.getDetail().equalsIgnoreCase("billing.info.unavailable.thi") ) {
                               account.setAccountMessage(billDetail);
                               break;
                           }
                        }
                    } else {
                        Log.d("BillingMessageHelper", "RelatedAccounts Billing Details were null...");
                    }   
                }
            } else {
                // A billing account with no related account list gets a built INLINE message with
                // id "billing.info.unavailable" and a single parameter from the NO_PARAMS
                // converter, which may build the mapping on this call.
                billingDetail = new BillingDetail();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                billingDetail.setType("INLINE");
                billingDetail.setDetail("billing.info.unavailable");
                params.add(getParameterNameValuePair(context, "billing.info.unavailable",NO_PARAMS,null));
                billingDetail.setParams(params);
                account.setAccountMessage(billingDetail);
            }
        }
        // Runs for every account, including billing accounts whose related accounts gave no match,
        // but only while no message is set.
        if(account.getBillingDetails() != null && account.getAccountMessage() == null){
            //Check for unavailable and BLOCK messages.
            for (BillingDetail billDetail: account.getBillingDetails()) {
                // An unavailable detail overwrites any earlier choice, while a BLOCK detail is
                // taken only if nothing is set; for details [BLOCK A, unavailable B, BLOCK C], A
                // is set, then B replaces it and C is skipped, giving B.
                if(billDetail.getDetail().equalsIgnoreCase("billing.info.unavailable") ||
                        billDetail.getDetail().equalsIgnoreCase("billing.info.unavailable.thi") ) {
                    account.setAccountMessage(billDetail);
                } else if(billDetail.getType().equalsIgnoreCase("BLOCK")) {
                    if(account.getAccountMessage() == null) { account.setAccountMessage(billDetail);
                    }
                }
            }
        }
    }

    /**
     * The initialization mapping of the parameter name templates with their param:converters.
     *
     * The mapping is a first level map based on the type id and then a second level of
     * param name to param converter, so the same param name can be converted differently
     * depending on the message it belongs to.
     */
    private static void generateParameterMappings(Context context) {
        // The only caller runs this when the map is empty; clearing anyway means a rebuild never
        // keeps old entries.
        parameterMapping.clear();

        // Each id gets its own new inner map; reusing one map would let ids share, and overwrite,
        // each other's converters.
        Map<String, ParamConverter> converters;

        converters = new HashMap<String, ParamConverter>();
        // The label is read now, so it takes the Context's locale at build time.
        converters.put(NO_PARAMS, new StringParamConverter(context.getString(R.string.billing_message_info_unavailable)));
        parameterMapping.put("billing.info.unavailable", converters);

        // THI
        converters = new HashMap<String, ParamConverter>();
        converters.put(NO_PARAMS, new StringParamConverter(context.getString(R.string.billing_message_info_unavailable_thi)));
        parameterMapping.put("billing.info.unavailable.thi", converters);

        // BILLING.BLOCK
        converters = new HashMap<String, ParamConverter>();
        // The same parameter names take different labels depending on the id: "installmentAmount"
        // reads as amount due here, easy pay amount, easy pay scheduled, or please pay in the ids
        // below.
        converters.put("installmentAmount", new CurrencyParamConverter(context.getString(R.string.billing_message_amount_due)));
        converters.put("installmentDate", new DateParamConverter(context.getString(R.string.billing_message_date_due)));
        parameterMapping.put("billing.block.AmountDueWithFees", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put("lastPaymentAmount", new CurrencyParamConverter(context.getString(R.string.billing_message_last_payment_made)));
        converters.put("lastPaymentDate", new DateParamConverter(context.getString(R.string.billing_message_payment_date)));
        converters.put("paymentStatus", new StringParamConverter(context.getString(R.string.billing_message_payment_status)));
        parameterMapping.put("billing.block.PaymentStatus", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put("installmentAmount", new CurrencyParamConverter(context.getString(R.string.billing_message_easy_pay_amount)));
        converters.put("installmentDate", new DateParamConverter(context.getString(R.string.billing_message_easy_pay_date)));
        converters.put("paymentStatus", new StringParamConverter(context.getString(R.string.billing_message_easy_pay_status)));
        parameterMapping.put("billing.block.EasyPayAmountDeducted", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put("installmentAmount", new CurrencyParamConverter(context.getString(R.string.billing_message_easy_pay_scheduled)));
        converters.put("installmentDate", new DateParamConverter(context.getString(R.string.billing_message_easy_pay_date)));
        parameterMapping.put("billing.block.EasyPayDeductionScheduled", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put("installmentAmount", new CurrencyParamConverter(context.getString(R.string.billing_message_please_pay)));
        converters.put("paymentStatus", new StringParamConverter(context.getString(R.string.billing_message_payment_status)));
        // The currency and nocurrency variants differ only by the installmentAmount converter, so
        // looking up "installmentAmount" under the nocurrency id returns null.
        parameterMapping.put("billing.block.PleaseMakePayment.currency", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put("paymentStatus", new StringParamConverter(context.getString(R.string.billing_message_payment_status)));
        parameterMapping.put("billing.block.PleaseMakePayment.nocurrency", converters);

        converters = new HashMap<String, ParamConverter>();
        // NO_PARAMS entries carry fixed text, with no value converted into it.
        converters.put(NO_PARAMS, new StringParamConverter(context.getString(R.string.billing_message_block_please_contact_agent)));
        parameterMapping.put("billing.block.PleaseContactAgent", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put(NO_PARAMS, new StringParamConverter(context.getString(R.string.billing_message_learn_more)));
        parameterMapping.put("billing.block.LearnMore", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put("installmentDate", new DateParamConverter(context.getString(R.string.billing_message_date_due)));
        converters.put("installmentAmount", new CurrencyParamConverter(context.getString(R.string.billing_message_amount_due)));
        parameterMapping.put("billing.block.AmountDueFullPay", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put("installmentDate", new DateParamConverter(context.getString(R.string.billing_message_date_due)));
        converters.put("installmentAmount", new CurrencyParamConverter(context.getString(R.string.billing_message_amount_due)));
        parameterMapping.put("billing.block.AmountDue3rdParty", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put("lastPaymentAmount", new CurrencyParamConverter(context.getString(R.string.billing_message_amount_paid)));
        converters.put("lastPaymentDate", new DateParamConverter(context.getString(R.string.billing_message_date_paid)));
        parameterMapping.put("billing.block.PaymentStatus3rdParty", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put("paymentStatus", new StringParamConverter(context.getString(R.string.billing_message_payment_status)));
        parameterMapping.put("billing.block.status", converters);

        converters = new HashMap<String, ParamConverter>();
        // The block and inline THI contact-agent ids use the same label resource.
        converters.put(NO_PARAMS, new StringParamConverter(context.getString(R.string.billing_message_please_contact_agent_thi)));
        parameterMapping.put("billing.block.PleaseContactAgentTHI", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put(NO_PARAMS, new StringParamConverter(context.getString(R.string.billing_message_please_contact_agent_thi)));
        // Inline ids follow; only "nf." prefixed ids and these use the inline labels.
        parameterMapping.put("billing.inline.PleaseContactAgentTHI", converters);

        // BILLING.INLINE
        converters = new HashMap<String, ParamConverter>();
        converters.put("billAmount", new CurrencyParamConverter(context.getString(R.string.billing_message_amount_due)));
        parameterMapping.put("billing.inline.AmountDue", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put("policyStatus", new StringParamConverter(context.getString(R.string.billing_message_policy_status)));
        parameterMapping.put("billing.inline.PolicyStatus", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put("agreementStatus", new StringParamConverter(context.getString(R.string.billing_message_agreement_status)));
        parameterMapping.put("nf.billing.inline.agreementStatus", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put(NO_PARAMS, new StringParamConverter(context.getString(R.string.billing_message_inline_please_contact_agent)));
        parameterMapping.put("billing.inline.PleaseContactAgent", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put("cancellationDate", new DateParamConverter(context.getString(R.string.billing_message_cancellation_date)));
        converters.put("billAmount", new CurrencyParamConverter(context.getString(R.string.billing_message_amount_due)));
        parameterMapping.put("billing.inline.ScheduleCancel", converters);

        // BILLING DEFAULT
        converters = new HashMap<String, ParamConverter>();
        // Fallback ids for block and inline messages, each with fixed text under NO_PARAMS.
        converters.put(NO_PARAMS, new StringParamConverter(context.getString(R.string.billing_message_block_default)));
        parameterMapping.put("billing.block.default", converters);
        converters = new HashMap<String, ParamConverter>();
        converters.put(NO_PARAMS, new StringParamConverter(context.getString(R.string.billing_message_inline_default)));
        parameterMapping.put("billing.inline.default", converters);

        // THI DEFAULT
        converters = new HashMap<String, ParamConverter>();
        // Both THI default spellings map to the same label, so either id converts the same way.
        converters.put(NO_PARAMS, new StringParamConverter(context.getString(R.string.billing_message_block_default_thi)));
        parameterMapping.put("billing.block.defaultTHI",converters);
        converters = new HashMap<String, ParamConverter>();
        converters.put(NO_PARAMS, new StringParamConverter(context.getString(R.string.billing_message_block_default_thi)));
        parameterMapping.put("billing.block.default.thi",converters);


        converters = new HashMap<String, ParamConverter>();
        // Balance and cash value both use "balanceAmount" and "asOfDate" but with different amount
        // labels.
        converters.put("balanceAmount", new CurrencyParamConverter(context.getString(R.string.billing_message_account_balance)));
        converters.put("asOfDate", new DateParamConverter(context.getString(R.string.billing_message_as_of)));
        parameterMapping.put("nf.billing.inline.account.balance", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put("benefitPayment", new CurrencyParamConverter(context.getString(R.string.billing_message_last_benefit_payment)));
        converters.put("paymentDate", new DateParamConverter(context.getString(R.string.billing_message_payment_date)));
        parameterMapping.put("nf.billing.inline.last.benefit.payment", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put("scheduledDate", new DateParamConverter(context.getString(R.string.billing_message_next_benefit_payment_date)));
        parameterMapping.put("nf.billing.inline.next.benefit.payment", converters);

        converters = new HashMap<String, ParamConverter>();
        // A date paired with an amount: "paidToDate" is labelled as the premium due date and
        // "premiumAmount" as the premium amount due.
        converters.put("paidToDate", new DateParamConverter(context.getString(R.string.billing_message_premium_due_date)));
        converters.put("premiumAmount", new CurrencyParamConverter(context.getString(R.string.billing_message_premium_amount_due)));
        parameterMapping.put("nf.billing.block.next.premium.amount", converters);

        converters = new HashMap<String, ParamConverter>();
        converters.put("premiumAmount", new CurrencyParamConverter(context.getString(R.string.billing_message_planned_premium)));
        parameterMapping.put("nf.billing.block.premium.amount", converters);
        
        converters = new HashMap<String, ParamConverter>();
        converters.put("balanceAmount", new CurrencyParamConverter(context.getString(R.string.billing_message_cash_value)));
        converters.put("asOfDate", new DateParamConverter(context.getString(R.string.billing_message_as_of)));
        parameterMapping.put("nf.billing.inline.cash.value", converters);

        converters = new HashMap<String, ParamConverter>();
        // Single currency parameter; any other parameter name under this id returns null.
        converters.put("specifiedAmount", new CurrencyParamConverter(context.getString(R.string.billing_message_specified_amount)));
        parameterMapping.put("nf.billing.inline.specified.amount", converters);
    }


}
