package com.pellafen.mobile.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.pellafen.mobile.android.PGApplication;
import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.enums.CardStatus;
import com.pellafen.mobile.android.enums.ErrorType;
import com.pellafen.mobile.android.enums.ServiceResultType;
import com.pellafen.mobile.android.model.BalanceEnquiryAndStatusResponse;
import com.pellafen.mobile.android.model.GeoGetStoresByDistanceResponse;
import com.pellafen.mobile.android.model.GeocodeResponse;
import com.pellafen.mobile.android.model.RegisterForSmsResponse;
import com.pellafen.mobile.android.model.StatementEnquiryResponse;
import com.pellafen.mobile.android.view.widget.ExtendedEditText;

import org.springframework.web.client.ResourceAccessException;

/**
 *
 * Singleton ErrorHandler class
 * Contains common methods which should be used widely in the app to avoid code duplicateness
 *
 */
public final class ErrorHandler {

    //PellaFen application context which is assigned from outside
    private final PGApplication ctx;

    // Singleton instance of ErrorHandler class
    private static ErrorHandler instance;

    /**
     * Static getter method for ErrorHandler
     * @param ctx called from outside
     *
     * @return ErrorHandler instance
     */
    public static ErrorHandler getInstance(Context ctx) {
        // The lock is the application context, which every caller shares, so only one instance is
        // ever created. The application context must be a PGApplication or the cast below throws.
        // Holding that context rather than the caller's keeps an Activity from being retained by
        // the singleton.
        synchronized (ctx.getApplicationContext()) {
            if (instance == null)
                instance = new ErrorHandler((PGApplication) ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * private constructor for ErrorHandler
     * @param ctx
     */
    private ErrorHandler(PGApplication ctx) {
        this.ctx = ctx;
    }

    /**
     * Handle all the common exceptions and set their error messages as well
     * @param serviceName String
     * @param response Object
     * @param exception Exception class
     */
    public void commonErrorHandle(String serviceName, Object response, Exception exception) {

        // A null exception throws here; a null message is logged as "Message=null". A null
        // response, or a type not listed below, is left unchanged. The balance branch passes the
        // exception's own message through, which may be null, where the other branches use string
        // resources.
        Log.e(serviceName, "Message=" + exception.getMessage());

        if (response instanceof GeocodeResponse) {

            ((GeocodeResponse) response).setErrorCode(ErrorType.UNEXPECTED_EXCEPTION);
            ((GeocodeResponse) response).setErrorMessage(ctx.getString(R.string.msg_unexpected_exception));

        } else if (response instanceof GeoGetStoresByDistanceResponse) {

            ((GeoGetStoresByDistanceResponse) response).setErrorCode(ErrorType.UNEXPECTED_EXCEPTION);
            ((GeoGetStoresByDistanceResponse) response).setErrorMessage(ctx.getString(R.string.msg_unexpected_exception));

        } else if (response instanceof StatementEnquiryResponse) {

            ((StatementEnquiryResponse) response).setErrorCode(ErrorType.UNEXPECTED_EXCEPTION);
            ((StatementEnquiryResponse) response).setErrorMessage(ctx.getString(R.string.cdee_card_common_message));

        } else if (response instanceof BalanceEnquiryAndStatusResponse) {

            ((BalanceEnquiryAndStatusResponse) response).setErrorCode(ErrorType.UNEXPECTED_EXCEPTION);
            ((BalanceEnquiryAndStatusResponse) response).setErrorMessage(exception.getMessage());
            
        } else if (response instanceof RegisterForSmsResponse) {

            ((RegisterForSmsResponse) response).setErrorCode(ErrorType.UNEXPECTED_EXCEPTION);
            ((RegisterForSmsResponse) response).setErrorMessage(ctx.getString(R.string.cdee_sms_common_message));
        	
        }

    }

    /**
     * Decorate error message with color and return formatted SpannableStringBuilder object
     *
     * @param msgId
     * @return SpannableStringBuilder object
     */
    public SpannableStringBuilder getErrorMessage(int msgId) {
    	
        // The colour span covers the whole text. For example, a 12-character message gets a span
        // from 0 to 12; an empty message gets a span from 0 to 0.
        String message = ctx.getString(msgId);
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(ctx.getResources().getColor(R.color.dark_text_color));
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(message);
        ssbuilder.setSpan(fgcspan, 0, message.length(), 0);
        return ssbuilder;
    }

    /**
     * Handle all network connection exceptions, set error message and log them
     *
     * @param serviceName
     * @param response
     * @param rae  ResourceAccessException
     */
    public void networkErrorHandle(String serviceName, Object response, ResourceAccessException rae) {

        Log.e(serviceName, "Message=" + rae.getMessage());
        // Unlike commonErrorHandle, network failures also print their stack trace.
        rae.printStackTrace();

        if (response instanceof GeocodeResponse) {

            ((GeocodeResponse) response).setErrorCode(ErrorType.BAD_NETWORK);
            ((GeocodeResponse) response).setErrorMessage(ctx.getString(R.string.msg_bad_network));

        } else if (response instanceof GeoGetStoresByDistanceResponse) {

            ((GeoGetStoresByDistanceResponse) response).setErrorCode(ErrorType.BAD_NETWORK);
            ((GeoGetStoresByDistanceResponse) response).setErrorMessage(ctx.getString(R.string.msg_bad_network));

        } else if (response instanceof StatementEnquiryResponse) {

            ((StatementEnquiryResponse) response).setErrorCode(ErrorType.BAD_NETWORK);
            ((StatementEnquiryResponse) response).setErrorMessage(ctx.getString(R.string.msg_bad_network));

        } else if (response instanceof BalanceEnquiryAndStatusResponse) {

            ((BalanceEnquiryAndStatusResponse) response).setErrorCode(ErrorType.BAD_NETWORK);
            ((BalanceEnquiryAndStatusResponse) response).setErrorMessage(ctx.getString(R.string.msg_bad_network));

        } else if (response instanceof RegisterForSmsResponse) {

            ((RegisterForSmsResponse) response).setErrorCode(ErrorType.BAD_NETWORK);
            ((RegisterForSmsResponse) response).setErrorMessage(ctx.getString(R.string.msg_bad_network));
        	
        }

    }

    /**
     * Show error as CheckBox validation result
     *
     * @param checkbox CheckBox
     * @param msgId Int
     */
    public void setError(CheckBox checkbox, int msgId) {
        // A checkbox normally cannot take focus in touch mode, so requestFocus would do nothing
        // and the error popup would not appear. Focus is enabled only around the request and then
        // turned off again, so later taps toggle the box instead of just focusing it.
        checkbox.setFocusableInTouchMode(true);
        checkbox.setError(getErrorMessage(msgId));
        checkbox.requestFocus();
        checkbox.setFocusableInTouchMode(false);
    }

    /**
     * Set error message on field as error expression
     *
     * @param editText ExtendedEditText
     * @param msgId msgId
     */
    public void setError(ExtendedEditText editText, int msgId) {
        // The error is set before focus is requested so the popup shows on the focused field.
        editText.setError(getErrorMessage(msgId));
        editText.requestFocus();
    }
    
    /**
     * Show AlertDialog with given parameters like title and message
     * @param context
     * @param title String
     * @param message String
     */
    public void showAlertDialog(Context context, String title, String message) {

        // The dialog is built on the caller's context, while its strings come from the application
        // context.
        final AlertDialog.Builder adb = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setNeutralButton(ctx.getString(R.string.btn_ok_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alertDialog = adb.create();

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.show();
        // findViewById finds the message view only after show() has built the layout, so this must
        // stay after show().
        final TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Show AlertDialog for CDEE card error
     *
     * @param context Context to be established dialog box
     * @param errorCode Code of error
     * @param cardStatus Status of CDEE card
     */
    public void showErrorDialog(Context context, String errorCode, String cardStatus) {
        // Defaults to the card wording rather than the SMS wording.
        showErrorDialog(context, errorCode, cardStatus, false);
    }

    /**
     * Show AlertDialog for CDEE card error
     *
     * @param context Context to be established dialog box
     * @param errorCode Code of error
     * @param cardStatus Status of CDEE card
     * @param forSms whether the SMS variant of the common message is shown
     */
    public void showErrorDialog(Context context, String errorCode, String cardStatus, boolean forSms) {

        // Both codes are matched against enum names. A null errorCode throws, and so does a null
        // cardStatus when errorCode is SUCCESSFUL. Any unrecognised code gets the common message.
        String title = "";
        SpannableString errorMessage = null;

        // Define dialog title and message from errorCode and cardStatus
        if (errorCode.equals(ServiceResultType.SUCCESSFUL.name())) {

            if (cardStatus.equals(CardStatus.IN_STOCK.name())) {

                title = ctx.getString(R.string.cdee_card_in_stock_title);
                errorMessage = new SpannableString(ctx.getString(R.string.cdee_card_in_stock_message));

            } else if (cardStatus.equals(CardStatus.SHIPPED.name())) {

                title = ctx.getString(R.string.cdee_card_shipped_title);
                errorMessage = new SpannableString(ctx.getString(R.string.cdee_card_shipped_message));

            } else {

                // A successful call with any status other than IN_STOCK or SHIPPED gets the same
                // common message as an unknown error code.
                if (forSms) {
                    title = ctx.getString(R.string.cdee_sms_common_title);
                    errorMessage = new SpannableString(ctx.getString(R.string.cdee_sms_common_message));
                } else {
                    title = ctx.getString(R.string.cdee_card_common_title);
                    errorMessage = new SpannableString(ctx.getString(R.string.cdee_card_common_message));	
                }

            }

        } else if (errorCode.equals(ServiceResultType.FAILED_INVALID_CARD_DETAILS.name())) {

            title = ctx.getString(R.string.cdee_card_invalid_title);
            errorMessage = new SpannableString(ctx.getString(R.string.cdee_card_invalid_message));

        } else {

            if (forSms) {
                title = ctx.getString(R.string.cdee_sms_common_title);
                errorMessage = new SpannableString(ctx.getString(R.string.cdee_sms_common_message));
            } else {
                title = ctx.getString(R.string.cdee_card_common_title);
                errorMessage = new SpannableString(ctx.getString(R.string.cdee_card_common_message));
            }
        }

        // Links are added to the Spannable before it is set as the message. Linkify.ALL covers
        // web, email, phone and map links.
        Linkify.addLinks(errorMessage, Linkify.ALL);

        final AlertDialog.Builder adb = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setNeutralButton(ctx.getString(R.string.btn_ok_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alertDialog = adb.create();

        alertDialog.setTitle(title);
        alertDialog.setMessage(errorMessage);
        alertDialog.show();
        final TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Show Toast like notification message
     *
     * @param msg single message
     */
    public void showErrorToast(String msg) {
        // Uses the application context, so a toast can be shown without a live Activity.
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Show No Network connection message
     *
     * @param context context
     */
    public void showNoNetworkMessage(final Context context) {

        // The builder uses the caller's context; the Settings screen below is also started from
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Setting Dialog Title
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(ctx.getString(R.string.network_title));

        // Setting Dialog Message
        builder.setMessage(ctx.getString(R.string.network_message));

        // On pressing Settings button
        builder.setPositiveButton(ctx.getString(R.string.btn_pos_title), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Launch Settings to apply WIRELESS options
                context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
            }
        });

        // on pressing cancel button
        builder.setNegativeButton(ctx.getString(R.string.btn_neg_title), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Show Alert Message
        builder.create().show();
    }

}
