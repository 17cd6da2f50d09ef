package com.pellafen.mobile.android.wsclient;

import android.content.Context;
import android.util.Log;

import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.model.BalanceEnquiryAndStatusRequest;
import com.pellafen.mobile.android.model.BalanceEnquiryAndStatusResponse;
import com.pellafen.mobile.android.model.BalanceEnquiryRequest;
import com.pellafen.mobile.android.model.BalanceEnquiryResponse;
import com.pellafen.mobile.android.model.GeoGetStoresByDistanceResponse;
import com.pellafen.mobile.android.model.GeocodeRequest;
import com.pellafen.mobile.android.model.GeocodeResponse;
import com.pellafen.mobile.android.model.GetStoresByDistanceRequest;
import com.pellafen.mobile.android.model.RegisterForSmsRequest;
import com.pellafen.mobile.android.model.RegisterForSmsResponse;
import com.pellafen.mobile.android.model.StatementEnquiryRequest;
import com.pellafen.mobile.android.model.StatementEnquiryResponse;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * Shared client for the card and geolocation web services. Every call POSTs an XML body to
 * base_ws_url plus a path and returns the response body.
 */
public final class HttpsHelper
{	
	/**
	 * Created lazily on first use. The application context is kept, not the caller's, and used for
	 * every later URL lookup.
	 */
	private static HttpsHelper instance = null;
	
	private final RestTemplate restTemplate;
	
	private final Context ctx;
	
	/**
	 * Creation of single instance of class
	 */
	public static HttpsHelper getInstance(Context context)
	{
		// The application context is one object per process, so two threads cannot both create an
		// instance.
		synchronized(context.getApplicationContext())
		{
			if(instance == null)
			{
				instance = new HttpsHelper(context.getApplicationContext());
			}
		}
		return instance;
	}
	
	// Constructor set to private
	private HttpsHelper(Context context)
	{
		// Init HTTPS request factory and set on template
		ClientHttpsRequestFactory httpsReqFactory = new ClientHttpsRequestFactory(context);
		// Requests go through HttpsClient and so use its trust store, connection timeout and
		// single-connection manager.
		this.restTemplate = new RestTemplate(true, httpsReqFactory);
		
		// Save off context
		this.ctx = context;
	}
	
	/********************************************
	 *
	 * BALANCE ENQUIRY ( /cardsystem/balance)
	 *
	 ********************************************/
	
	/**
	 * Submit a balance enquiry for a smartcard by issuing a HTTPS POST to the balance enquiry WS
	 *
	 *
	 * @param pan
	 * @param csc
	 */
	public BalanceEnquiryResponse enquireBalance(String pan, String csc)
		throws ResourceAccessException, Exception
	{
		// Get path and add path details
		String url = ctx.getString(R.string.base_ws_url) + "cardsystem/balance";
		// This is the only call that logs its URL.
		Log.d("enquireBalance", "Posting to URL: " + url);
		
		// Create request object
		BalanceEnquiryRequest req = new BalanceEnquiryRequest();
		req.setPan(pan);
		req.setSecurityCode(csc);
		
		// Set request headers
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_XML);
		HttpEntity<BalanceEnquiryRequest> request = new HttpEntity<BalanceEnquiryRequest>(req, requestHeaders);
		
		// RestTemplate throws instead of returning on failure: ResourceAccessException for I/O
		// errors, and its default error handler throws on 4xx and 5xx statuses.
		ResponseEntity<BalanceEnquiryResponse> response = restTemplate.postForEntity(url, request, BalanceEnquiryResponse.class);
		return response.getBody();
	}
	
	/********************************************
	 *
	 * BALANCE AND STATUS ENQUIRY ( /cardsystem/balanceandstatus)
	 *
	 ********************************************/
	
	/**
	 * Submit a balance enquiry and status request for a smartcard by issuing a HTTPS POST to the balance and status enquiry WS
	 *
	 *
	 * @param pan
	 */
	public BalanceEnquiryAndStatusResponse enquireBalanceAndStatus(String pan)
		throws ResourceAccessException, Exception
	{
		// Get path and add path details
		String url = ctx.getString(R.string.base_ws_url) + "cardsystem/balanceandstatus";
		
		// Create request object
		BalanceEnquiryAndStatusRequest req = new BalanceEnquiryAndStatusRequest();
		// Only the pan is sent here, with no security code.
		req.setPan(pan);
		
		// Set request headers
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_XML);
		HttpEntity<BalanceEnquiryAndStatusRequest> request = new HttpEntity<BalanceEnquiryAndStatusRequest>(req, requestHeaders);
		
		ResponseEntity<BalanceEnquiryAndStatusResponse> response = restTemplate.postForEntity(url, request, BalanceEnquiryAndStatusResponse.class);
		// May be null when the server sends no body. ViewBalanceActivity treats a null result as a
		// failed enquiry.
		return response.getBody();
	}
	
	/********************************************
	 *
	 * STATEMENT ENQUIRY ( /cardsystem/transactions)
	 *
	 ********************************************/
	
	/**
	 * Submit a statement enquiry for a smartcard by issuing a HTTPS POST to the statement
	 * enquiry WS
	 *
	 *
	 * @param pan
	 * @param csc
	 */
	public StatementEnquiryResponse enquireStatement(String pan, String csc)
		throws ResourceAccessException, Exception
	{
		// Get path and add path details
		String url = ctx.getString(R.string.base_ws_url) + "cardsystem/transactions";
		
		// Create request object
		StatementEnquiryRequest req = new StatementEnquiryRequest();
		req.setPan(pan);
		// Unlike balanceandstatus, this request carries the security code.
		req.setSecurityCode(csc);
		
		// Set request headers
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_XML);
		HttpEntity<StatementEnquiryRequest> request = new HttpEntity<StatementEnquiryRequest>(req, requestHeaders);
		
		final ResponseEntity<StatementEnquiryResponse> response = restTemplate.postForEntity(url, request,
				StatementEnquiryResponse.class);
		return response.getBody();
	}
	
	/********************************************
	 *
	 * SMS REGISTRATION ( /cardsystem/registerforsms)
	 *
	 ********************************************/
	
	/**
	 * Submit a sms subscription for a smartcard by issuing a HTTPS POST to the sms
	 * subscription WS
	 *
	 *
	 * @param pan
	 * @param phoneNumber
	 * @param serviceTypes
	 * @param thresholdAmount
	 */
	public RegisterForSmsResponse registerSms(String pan, String phoneNumber,
			String serviceTypes, String thresholdAmount)
		throws ResourceAccessException, Exception
	{
		// Get path and add path details
		String url = ctx.getString(R.string.base_ws_url) + "cardsystem/registerforsms";
		
		// Create request object
		RegisterForSmsRequest req = new RegisterForSmsRequest();
		req.setPan(pan);
		req.setPhoneNumber(phoneNumber);
		req.setServiceTypes(serviceTypes);
		// The service types and threshold are sent as the strings given, without parsing.
		req.setThresholdAmount(thresholdAmount);
		
		// Set request headers
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_XML);
		HttpEntity<RegisterForSmsRequest> request = new HttpEntity<RegisterForSmsRequest>(req, requestHeaders);
		
		// Get response
		ResponseEntity<RegisterForSmsResponse> response = restTemplate.postForEntity(url, request, RegisterForSmsResponse.class);
		return response.getBody();
	}
	
	/********************************************
	 *
	 * RETRIEVE GEOCODE
	 *
	 ********************************************/
	
	/**
	 * Retrieve geocode for given postcode/place name
	 */
	public GeocodeResponse retrieveGeocode(GeocodeRequest req)
		throws ResourceAccessException, Exception
	{		
		// Get path and add path details
		String url = ctx.getString(R.string.base_ws_url) + "geolocation/geocode";
		
		// Set request headers
		HttpHeaders reqHeaders = new HttpHeaders();
		reqHeaders.setContentType(MediaType.APPLICATION_XML);
		// The caller's request object is sent as it is.
		HttpEntity<GeocodeRequest> geocodeReq = new HttpEntity<GeocodeRequest>(req, reqHeaders);
		
		// Get response
		ResponseEntity<GeocodeResponse> response = restTemplate.postForEntity(url, geocodeReq, GeocodeResponse.class);
		return response.getBody();
	}
	
	/********************************************
	 *
	 * RETRIEVE STORES
	 *
	 ********************************************/
	
	/**
	 * Retrieve stores for given latitude/longitude coords
	 */
	public GeoGetStoresByDistanceResponse retrieveStores(GetStoresByDistanceRequest req)
		throws ResourceAccessException, Exception
	{		
		// Get path and add path details
		String url = ctx.getString(R.string.base_ws_url) + "geolocation/getStoresByDistance";
		
		// Set request headers
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_XML);
		HttpEntity<GetStoresByDistanceRequest> request = new HttpEntity<GetStoresByDistanceRequest>(req, requestHeaders);
		
		// Get response
		ResponseEntity<GeoGetStoresByDistanceResponse> response = restTemplate.postForEntity(url, request, GeoGetStoresByDistanceResponse.class);
		return response.getBody();
	}
}
