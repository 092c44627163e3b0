/*
 * Resolves a phone number to a city name using two files kept in the app's databases directory:
 * location.dat, copied from one raw resource, and the SQLite file city.db, copied from another.
 * For a mobile number, the first three digits pick a 20000-byte block of location.dat and the next
 * four digits pick a 2-byte entry in it, giving a 1-based row position in table CITY. If that
 * yields "unknown", a three- or four-digit area code is matched against the CITY code column
 * instead. getCityName strips a +86 or 0086 prefix first and then prefixes any city it finds with
 * the R.string.china text.
 */
package com.android.HomeLocation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class findHomeLocation {
	private String DATABASE_PATH = null;
    private final String DATA_FILENAME = "location.dat";
	private final Context mContext;
	private final String DATABASE_FILENAME = "city.db";
	private String locationFileName = null;
	RandomAccessFile in;
		
	findHomeLocation(Context context){
		mContext = context;
        // DATABASE_PATH is the directory that would hold city.db, with a trailing slash, and both
        // data files live there.
        DATABASE_PATH = mContext.getDatabasePath(DATABASE_FILENAME).getParent() + "/";
        locationFileName = DATABASE_PATH + DATA_FILENAME;
	}
	
    /**
     * Holds 25 mobile prefixes numbered 0 to 24 in insertion order; each number is that prefix's
     * block index in location.dat.
     */
    private static final HashMap<String, Integer> map = new HashMap<String, Integer>();
    
    /**
     * Area codes listed here are taken as three digits, and any other code is read as four.
     */
    private static final HashMap<String, Integer> map_code = new HashMap<String, Integer>();
    
    static
    {	int mapindex = 0;
    	map.put("130", mapindex++);
    	map.put("131", mapindex++);
    	map.put("132", mapindex++);
    	map.put("133", mapindex++);
    	map.put("134", mapindex++);
    	map.put("135", mapindex++);
    	map.put("136", mapindex++);
    	map.put("137", mapindex++);
    	map.put("138", mapindex++);
    	map.put("139", mapindex++);
    	map.put("150", mapindex++);
    	map.put("151", mapindex++);
    	map.put("152", mapindex++);
    	map.put("153", mapindex++);
    	map.put("155", mapindex++);
    	map.put("156", mapindex++);
    	map.put("157", mapindex++);
    	map.put("158", mapindex++);
    	map.put("159", mapindex++);
    	map.put("182", mapindex++);
    	map.put("183", mapindex++);
    	map.put("186", mapindex++);
    	map.put("187", mapindex++);
    	map.put("188", mapindex++);
    	map.put("189", mapindex++);
    	int mapidx = 0;
    	map_code.put("010", mapidx++);
    	map_code.put("020", mapidx++);
    	map_code.put("021", mapidx++);
    	map_code.put("022", mapidx++);
    	map_code.put("023", mapidx++);
    	map_code.put("024", mapidx++);
    	map_code.put("025", mapidx++);
    	map_code.put("027", mapidx++);
    	map_code.put("028", mapidx++);
    	map_code.put("029", mapidx++);
    }
  
    //找到对应手机号在数据文件中的归属地索引
    private int findLocationIndexFromDatFile(String phonenumber){
    	// buffer starts as zeros, so a prefix not in map leaves it as {0,0} and the index computed
    	// below becomes 0, which the mobile lookup reports as unknown.
    	byte[] buffer = new byte[2];
    	int locationIndex = -1;
	    
    	// Makes sure location.dat exists before it is opened; this runs even for numbers that are
    	// rejected just below.
    	copyDatFile();
    	
    	// Seven characters are needed: three for the prefix and four for the entry within its
    	// block.
    	if( phonenumber == null || phonenumber.length() < 7)	
        	return locationIndex;
    	
    	
        try {
        	
    		in = new RandomAccessFile(locationFileName, "r");
        	String firstnumber = phonenumber.substring(0,3);
        	// StringToInt gives -1 if any of the four characters is not a digit, and that fails
        	// the check below.
        	int subnumber = StringToInt(phonenumber.substring(3,7));
        	//map firstnumber to 0.. n.
        	Log.e("findHomeLocation", "first number="+firstnumber+ " sub number ="+ subnumber+
        			"map.get(firstnumber)="+ (String.valueOf(map.get(firstnumber))));

            if (in != null){
            	if(map.containsKey(firstnumber) && subnumber >= 0){
            		// Each prefix block holds 10000 two-byte entries; for 1381234 the prefix 138
            		// has index 8, so loc = 8*20000 + 1234*2 = 162468.
            		long loc = map.get(firstnumber)*20000L + subnumber * 2;
            		Log.e("findHomeLocation","location = " + loc);
					in.seek(loc);
					in.read(buffer);
					in.close();
            	}else
            		locationIndex = -1;
            }
            int loctemp = buffer[0];
            // Little-endian: the low byte is masked to 0..255 and the high byte stays signed, so
            // bytes 0x2C, 0x01 give 44 + 256 = 300, and a high byte of 0x80 or more gives a
            // negative index.
            locationIndex = (loctemp & 0x000000ff) + buffer[1] * 256;
            Log.e("findHomeLocation","locationIndex = " + locationIndex + "buffer="+ loctemp);
        }catch (IOException e) {
            Log.e("findHomeLocation", "cannot open file " + locationFileName);
            
        } finally {
			try {
                if (in != null)
                    in.close();
            } catch (IOException ignored) {
            }
		}
    	return locationIndex;
    }
    
    private String getMobilePhoneHomeLocationFromDataBase(int locationIndex)
    {
    	String city;
    	
    	// Zero and negative indexes both mean there is no entry.
    	if ( locationIndex < 0 || locationIndex == 0 ) {
    		return "unknown";
    	}
	     
		SQLiteDatabase database = openOrCreateCityDatabase();
		if (database == null) {
			return "unknown";
		}
	     
		Cursor c = database.query("CITY", null, null, null, null, null, null);
	     
		// The index is 1-based over the rows of CITY in query order, so index 300 reads position
		// 299.
		c.moveToPosition(locationIndex - 1);
   
		int cityColumn = c.getColumnIndex("city");
		city = c.getString(cityColumn);
		
		c.close();
		database.close();
		
		return city;
    }
    
    /**
     * Matches an area code against table CITY, and the first row whose code equals it wins.
     */
    private String getFixedPhoneHomeLocationFromDataBase(String phoneNumber){
    	String code = null;
    	String city = "unknown";
 
    	if(phoneNumber==null || phoneNumber.length() <3)	
        	return city;
 	      	
        if(phoneNumber.length() >= 3)
    		code = phoneNumber.substring(0,3);
	    // For 0755... the three-digit 075 is not in map_code, so 0755 is used; for 0101234 the
	    // code stays 010.
	    if(phoneNumber.length()>= 4)
	    	if(!map_code.containsKey(code))
	    		code = phoneNumber.substring(0,4);
	
        SQLiteDatabase database = openOrCreateCityDatabase();
			     
        if (database == null) {
        	return city;
        }	
    
        Cursor c = database.query("CITY", null, null, null, null, null, null);   
        
        // A linear scan over every row: the cursor stays on the first matching row or ends after
        // the last one.
        for(c.moveToFirst();!c.isAfterLast(); c.moveToNext()){
        	int codeColumn = c.getColumnIndex("code");
        	String strCode = c.getString(codeColumn);
        	if(code.equals(strCode))
        		break;
        }
        
        if(c.isAfterLast()){
        	c.close();
        	database.close();
        	return city;
        }
        
        int cityColumn = c.getColumnIndex("city");
		city = c.getString(cityColumn);
		c.close();
		database.close();
        return city;	
   }
    
    
    public String getCityName(String phonenumber)
    {    
    	 String city = null;
    	
    	 // A number of four or more characters that starts with 0000 is rejected outright.
    	 if(phonenumber.length() >= 4 && phonenumber.charAt(0)== '0' && 
    			phonenumber.charAt(1)=='0'&& phonenumber.charAt(2)=='0'&& phonenumber.charAt(3)=='0')//It cannot be a mobile/fixed phone
    		 return "unknown";
    	 
         if(phonenumber.length() >= 3 && phonenumber.charAt(0)== '+'&&
        		 phonenumber.charAt(1)== '8' && phonenumber.charAt(2)=='6'){//strip the country code and prefix the result with the localized country name
        	 
        	 String strChina = mContext.getString(R.string.china);
        	 // Drops the three-character +86 prefix, and the rest goes through the same
        	 // mobile-then-fixed lookup as below.
        	 String myPhoneNumber = phonenumber.substring(3,phonenumber.length()); 	 

        	 city = getMobilePhoneHomeLocationFromDataBase(findLocationIndexFromDatFile(myPhoneNumber));
        	 // The == checks on "unknown" match because both helpers return that same string
        	 // literal when nothing is found, and literals are interned.
        	 if("unknown"== city)
        		 city = getFixedPhoneHomeLocationFromDataBase(myPhoneNumber);
        	 if("unknown" != city)
        		 city = strChina + city;
        	 
        }else if(phonenumber.length() >= 4 && phonenumber.charAt(0)=='0' && 
        		phonenumber.charAt(1)=='0'&& phonenumber.charAt(2)== '8'&& phonenumber.charAt(3)== '6'){
        	 
        	 String strChina = mContext.getString(R.string.china);
        	 // Same handling as for +86, but the 0086 prefix is four characters long.
        	 String myPhoneNumber = phonenumber.substring(4,phonenumber.length()); 	 

        	 city = getMobilePhoneHomeLocationFromDataBase(findLocationIndexFromDatFile(myPhoneNumber));
        	 if("unknown"== city)
        		 city = getFixedPhoneHomeLocationFromDataBase(myPhoneNumber);
        	 if("unknown" != city)
        		 city = strChina + city;
         }
         else {
        	 // Without a country prefix the number is used as given, and no country name is added.
        	 city = getMobilePhoneHomeLocationFromDataBase(findLocationIndexFromDatFile(phonenumber));
        	 if("unknown" == city)
        		 city = getFixedPhoneHomeLocationFromDataBase(phonenumber);
         }  
         
         return city;
      }    
    
    /**
     * Parses only the digits 0 to 9 (character codes 48 to 57): "1234" gives 1234, "12a4" gives
     * -1, and an empty string gives 0.
     */
    public static int StringToInt(String text){  
        int numbertemp = 0;  
        int len = text.length();  
        int ascsmall = 48;  
        int ascbig = 57;
        for(int i = 0; i < len; i++)  
        {  
            //数字字符，累加到结果中，否则返回-1
            if((text.charAt(i) >= ascsmall) && (text.charAt(i) <= ascbig))  
            {     
            	numbertemp = numbertemp * 10 + (text.charAt(i) - ascsmall);
            }  
            else  
            {  
                numbertemp = -1;  
                break;  
            }  
        }
        return numbertemp;     
    }  

    //常用的IO操作步骤: open -> read/write -> post process -> close  
    public void copyDatFile(){
        String dataFilename = DATABASE_PATH + DATA_FILENAME; 
    	InputStream is = null;  
    	FileOutputStream fos = null;  
    	try {  

    		File df = new File(DATABASE_PATH);  
    		if(!df.exists()) {  
    		  // mkdir creates only the last directory level.
    		  df.mkdir();  
    		}  
    		df = new File(dataFilename);  
    		if (!df.exists())   {    			
    			Log.e("findHomeLocation", "copyDatFile: "+dataFilename);  
	    		is = mContext.getResources().openRawResource(R.raw.location);  
	    		fos = new FileOutputStream(dataFilename);  
    			byte[] buffer = new byte[1024];  
    			int count = 0; 
    			while((count = is.read(buffer))>0){  
    		    	fos.write(buffer, 0, count);  
    		    }  
    			fos.close();  
    			is.close();
    		} 
    	}catch (Exception e) {  
    		Log.e("findHomeLocation", "cannot copy data file " + dataFilename);  
    		discardCopy(is, fos, dataFilename);
    	}
    }
   
    /**
     * Same copy-if-absent step as copyDatFile, applied to the city raw resource and city.db.
     */
    public void createCityDB(){ 
        String databaseFilename = DATABASE_PATH + DATABASE_FILENAME;
        
        Log.d("findHomeLocation", "databaseFilename:"+databaseFilename);
    	InputStream in = null;  
    	FileOutputStream out = null;  
    	try { 
    		File df = new File(DATABASE_PATH);  
    		if(!df.exists()) {  
    		  df.mkdir();  
    		}
    		if(!isFileExists(databaseFilename)){
    			Log.d("findHomeLocation", "createCityDB:"+databaseFilename);
	    		in = mContext.getResources().openRawResource(R.raw.city);  
	    		out = new FileOutputStream(databaseFilename);  
	    		byte[] buffer = new byte[1024];  
	    	    int count = 0;  
	    	    while((count = in.read(buffer))>0){  
	    			out.write(buffer, 0, count);  
	    	    }  
	    		out.close();  
	    		in.close();
    		} 
    	}catch (Exception e) {  
    		Log.e("findHomeLocation", "cannot createCityDB " + databaseFilename);  
    		discardCopy(in, out, databaseFilename);
    	}
    }
    
	/**
	 * Both callers in this class close the returned database after reading.
	 */
	private SQLiteDatabase openOrCreateCityDatabase()
	{
		SQLiteDatabase database = null;		
        String databaseFilename = DATABASE_PATH + DATABASE_FILENAME; 
    	InputStream in = null;  
    	FileOutputStream out = null;  
	    try { 
	
	    	File df = new File(DATABASE_PATH);  
	    	if(!df.exists()) {  
	    		df.mkdir();  
	    	}  
	    	// city.db is copied only if absent. Any exception is logged and makes this return null,
	    	// which callers report as unknown.
	    	if(!isFileExists(databaseFilename)){ 
	    		in = mContext.getResources().openRawResource(R.raw.city);  
	    		out = new FileOutputStream(databaseFilename);  
	    		byte[] buffer = new byte[1024];  
	    	    int count = 0;  
	    	    while((count = in.read(buffer))>0){  
	    			out.write(buffer, 0, count);  
	    	    }  
	    		out.close();  
	    		in.close();
	    	}
	    	database = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);	        
        }catch (Exception e) {
        	Log.e("findHomeLocation", "cannot open city database " + databaseFilename, e);
        	discardCopy(in, out, databaseFilename);
        }
	    
	    return database;
	}
	
	/**
	 * Closes the streams of a failed copy. A copy that was started is removed so that the next
	 * lookup copies the file again.
	 */
	private void discardCopy(InputStream in, FileOutputStream out, String to)
	{
		// out is non-null only once the target file has been opened for writing, so a failure
		// before that point leaves an existing file in place.
		if (out != null)
			new File(to).delete();
		try {
			if (out != null) out.close();
			if (in != null) in.close();
		} catch (IOException ignored) {
		}
	}

	private boolean isFileExists(String to)
	{  
          return new File(to).exists(); 
	}
}
