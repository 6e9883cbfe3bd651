package com.draletro.mobile.daisy.api;

import com.draletro.mobile.daisy.error2.RemoteException2;
import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.XmlParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * The API client class.
 *
 */
public abstract class BaseApiClient {
    
    protected Session session = null;
    protected int retries = 0;

    /**
     * Clears the current session.
     */  
    public final void clearSession()
    {
        session = null;
    }
    
    /**
     * Handles the GET request to the given URL string.
     * Returns a response as a String.
     */    
    protected final String fetchText(String url) throws ServiceException,RemoteException2,XmlParseException
    {
        StringBuilder text = new StringBuilder();
        try {
            URLConnection conn;
            URL theUrl = new URL(url);
            // Both branches configure the connection the same way. The HTTPS branch only adds a
            // cast to HttpsURLConnection.
            if (url.toLowerCase().startsWith("https://")) {
                conn = (HttpsURLConnection)theUrl.openConnection();
                configureConnection(conn);
            }
            else {
                conn = theUrl.openConnection();
	            configureConnection(conn);
            }
            conn.setUseCaches( false );
            // Both timeouts are 35000 ms, which is 35 seconds for the connect and 35 seconds for
            // each read.
            conn.setConnectTimeout(35000);
            conn.setReadTimeout(35000);
            // Requires an http or https URL, because the connection is cast to HttpURLConnection.
            // The code is read before the body, since getInputStream throws for 403 and 500.
            int response = ((HttpURLConnection)conn).getResponseCode();
            if (response == 403 || response == 500) {
				throw new ServiceException("This user is not authorized");
			}
            InputStream is = conn.getInputStream();
            
            // Uses the platform default charset and joins lines without separators, so the line
            // breaks in the body are dropped.
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = in.readLine()) != null) {
                text.append(line);
            }
            in.close();
            // An empty body counts as a remote failure, and fetchWithRetry retries remote
            // failures.
            if (text.length() == 0) {
                throw new RemoteException2("No data returned from content provider");
            }
        }
        catch (MalformedURLException mfe) {
        	throw new XmlParseException(mfe.getMessage());
        }
        catch (IOException ioe) {
        	throw new RemoteException2(ioe.getMessage());
        }
        return text.toString();
    }

    /**
     * Opens a connection to the given URL string.
     * Returns it as a URLConnection. Public, because the download service opens the track
     * connections of an archive client itself.
     */
    public final URLConnection openConnection(String url) throws RemoteException2,XmlParseException
    {
        URLConnection conn = null;
        try {
            URL theUrl = new URL(url);
            if (url.toLowerCase().startsWith("https://")) {
                conn = (HttpsURLConnection)theUrl.openConnection();
                configureConnection(conn);
            }
            else {
                conn = theUrl.openConnection();
	            configureConnection(conn);
            }
		}
		catch (MalformedURLException mfe) {
			throw new XmlParseException(mfe.getMessage());
		}
		catch (IOException ioe) {
			throw new RemoteException2(ioe.getMessage());
		}
        return conn;
    }
    
	/**
	 * Called on every connection before any request is sent, so subclasses add their headers here.
	 */
	protected abstract void configureConnection(URLConnection con);
}
