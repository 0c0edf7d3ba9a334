/*
 * Describes one payment option as plain public fields and keeps a static, insertion-ordered
 * registry of options keyed by their Short id.
 */
package game.android.battle;

import java.util.LinkedHashMap;

public final class PayOption {

    

	public short opId=0;
    public byte opMoneyType=0;
	public String opCurrency=null;

    public String opName=null;

    public short moneyPay=0;
    public short channelType=0;
    public String channelName=null;

    public short currency=0;
  
    public String opUI=null;

    public short bgIndex=-1;
    
   
	public String misc;
	
	
public static LinkedHashMap registry = new LinkedHashMap();;

	public PayOption(){
		
	}
	
	private static String[] opTexts=null;
	private static int loadedCount=0;
	/**
	 * Does nothing if either argument is null; registering an id that already exists replaces the
	 * option but keeps that id's original position in the LinkedHashMap.
	 */
	public static void register (Short optid , PayOption op) {
		if (optid == null|| op==null) return;
		registry.put(optid, op);
		
	}

    
	/**
	 * Joins every field into one line starting with opName, so a null name or string field prints
	 * as "null".
	 */
	@Override
	public final String toString(){
		String s="";
		s+= opName+", opId = " +opId;
		s+= ", opMoneyType = " +opMoneyType;
		s+= ", opCurrency = " +opCurrency;
		s+= ", opUI = " +opUI;
		s+= ", currency = " +currency;
		s+= ", moneyPay = " +moneyPay;
		s+= ", channelName =" +channelName;
		s+= ", channelType =" +channelType;
		s+= ", misc =" +misc;
		s+= ", bgIndex =" +bgIndex;
		
		return s;
	}
	

}
