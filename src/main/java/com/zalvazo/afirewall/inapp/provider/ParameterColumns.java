package com.zalvazo.afirewall.inapp.provider;

import android.net.Uri;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;

public class ParameterColumns implements android.provider.BaseColumns{
	// Database schema information
	public static final String _ID = "_id";
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
	
	// Uniform Resource Identifier (URI) is a compact sequence of characters
    // that identifies an abstract or physical resource.
	// A URI has the following format: 
	// [scheme:][//authority][path][?query]
	public static final Uri CONTENT_URI = Uri.parse("content://com.zalvazo.afirewall.inapp"
			+ "/" + "parameter");
	// table columns
	public static final String VARIABLE = "variable";
	public static final String VALUE = "value";

	// Default Projection (full buffer)
	public static final String QUERY_COLUMNS[] = { 
		ParameterColumns._ID,		
		ParameterColumns.VARIABLE,
		ParameterColumns.VALUE	
	};
	
	// Default Projection (indexes)
	public static final int PARAMETER_ID_INDEX		= 0;
	public static final int PARAMETER_VARIABLE_INDEX = 1;
	public static final int PARAMETER_VALUE_INDEX = 2;	
		
	
	// SQL statements
	public static final String SQL_DELETE = "DROP TABLE IF EXISTS " + "parameter";
	public static final String SQL_CREATE = "CREATE TABLE '" + "parameter" + "'(" +
					"[" + _ID + "] integer PRIMARY KEY," +	
					"[" + VARIABLE + "] text UNIQUE NOT NULL," + 
					"[" + VALUE + "] text" +
					")";

    /**
     * The parameters are kept by ParameterHelper: the database has no parameter table.
     */
    public synchronized static String getValue(String variable, String defValue){
        return ParameterHelper.getValue(variable, defValue);
    }

    public synchronized static int setValue(String variable, String value){
        int result = 0;
        if ((variable != null) && (variable.length() > 0) && (value != null) ){
            ParameterHelper.setValue(variable, value);
        }

        return result;
    }
    
    public static String getEarth(){
    	return AFirewallApp.packageName;
    }
    
    public static boolean isShowTips(String tipsTag){
    	String tipsDefault = "1" + "#" + "1.0.0";
    	String tipsValue = getValue(tipsTag, tipsDefault);
    	String tipsValueStringSet[] = tipsValue.split("#");
    	
    	if(tipsValueStringSet.length == 2 && "0".equals(tipsValueStringSet[0])
    			&& (tipsValueStringSet[1].equals(AFirewallApp.getVersionName()))){
    		return false;
    	}
    	else{
    		return true;
    	}
    }
    
    public static void disableToShowTips(String tipsTag){
    	setValue(tipsTag, "0" + "#" + AFirewallApp.getVersionName());
    }
}
