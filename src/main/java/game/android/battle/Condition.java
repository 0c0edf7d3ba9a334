/*
 * Holds one encoded quest or event requirement: a type code, an invert flag and a raw payload
 * whose layout depends on the type, all read by read(). The accessors and describe methods check
 * the type first and return null or -1 for other types. They then re-parse the payload from offset
 * zero with a fresh stream, so the payload bytes are the only state they share. The describe
 * methods build display text from Android string resources and from player or quest state in
 * GameState. isSatisfied evaluates the requirement against that state and applies the invert flag
 * last.
 */
package game.android.battle;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import game.main.GameResources;
import game.main.MainActivity;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.archive.Layout;

public final class Condition
{
	/**
	 * Type code, one of the constants below; it selects the payload layout and the branch taken in
	 * isSatisfied. Values outside 0 to 26 match no case there, so they evaluate as false before
	 * inversion.
	 */
	public byte type;
	/**
	 * Zero keeps the evaluated result; any other value flips it in isSatisfied. It is read as its
	 * own byte and carried over by copy().
	 */
	private byte invert;
	/**
	 * Payload size in bytes as read from the stream; read() allocates data with exactly this many
	 * bytes.
	 */
	private byte length;
	/**
	 * Raw payload, re-read from offset zero by every accessor. MONSTER holds a short id, a UTF
	 * name, a byte needed count and a byte current count. GETITEM holds an int item id, a UTF name
	 * and a short needed count. LEVEL is one byte. PREQUEST and COMPLETEDQUEST hold a short quest
	 * id, then a UTF name.
	 */
	public byte[] data;
	
	/**
	 * Starts null here and is not carried over by copy(), so a copy always has extra null.
	 */
	public QuestData extra = null;

	/**
	 * Type codes stored in the first byte of each encoded condition.
	 */
	private static final byte ALWAYS = 0;
	private static final byte LEVEL = 1;
	private static final byte MONSTER = 2;
	
	private static final byte PLAYEREXP = 3;
	private static final byte CREDIT = 4;
	private static final byte SKILLEXP = 5;
	private static final byte ENERGY = 6;
	private static final byte GETITEM = 7;
	private static final byte USEABLEELIXIR = 8;
	private static final byte COMPLETEDQUEST = 9;
	private static final byte PREQUEST = 10;
	private static final byte PLAYERPROFESSION = 11;
	
	private static final byte ATTRIBUTE = 12;
	private static final byte DATE = 13;
	private static final byte TIME = 14;
	private static final byte CHILDSTATE = 15;
	private static final byte HASCHILD = 16;
	private static final byte CAPTURECHILD = 17;
	private static final byte ATK = 18;
	private static final byte DEF = 19;
	private static final byte AGI = 20;
	private static final byte LUK = 21;
	private static final byte JOBCOEFFICIENT = 22;
	private static final byte VALIDEXP = 23;
	
	private static final byte CONDONCE = 24;
	private static final byte CHILDINTROLLED = 25;
	private static final byte CHILDARCHEAGE = 26;
	
	/**
	 * Reads the wire form in fixed order: type byte, invert byte, length byte, then exactly length
	 * payload bytes. readFully throws EOFException if the stream ends early, so a truncated record
	 * fails instead of leaving a partly filled payload.
	 */
	public static Condition read(DataInputStream dis)throws IOException
	{
		Condition c = new Condition(dis.readByte());
		c.invert = dis.readByte();
		c.length = dis.readByte();
		c.data = new byte[c.length];
		dis.readFully(c.data);
		return c;
	}
	
	/**
	 * For a MONSTER condition, returns the name stored after the id when the leading short id
	 * equals id. It returns null for other types, a mismatched id or a read failure.
	 */
	public String getStringValueById(short id)
	{
		String name = null;
		if(this.type != MONSTER)
		{
			return name;
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream(this.data);
		DataInputStream dis = new DataInputStream(bais);
		try
		{
			short challengeId = dis.readShort();
			String value = dis.readUTF();
			//当前任务id
			if(challengeId != id)
			{
				return name;
			}
			name = value;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			Layout.closeQuietly((InputStream) dis);
			Layout.closeQuietly(bais);
		}
		return name;
	}
	
	/**
	 * Skips the id, the name and the needed count, and returns the fourth MONSTER field, the
	 * current count byte, but only when the id matches; otherwise -1. A payload that holds -1
	 * cannot be told apart from the no-match result.
	 */
	public byte getByteValueById(short id)
	{
		byte bval = -1;
		if(this.type != MONSTER)
		{
			return bval;
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream(this.data);
		DataInputStream dis = new DataInputStream(bais);
		try
		{
			short taskId = dis.readShort();
			dis.readUTF();
			dis.readByte();
			byte value = dis.readByte();
			
			if(taskId != id)
			{
				return bval;
			}
			bval = value;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			Layout.closeQuietly((InputStream) dis);
			Layout.closeQuietly(bais);
		}
		return bval;
	}
	
	/**
	 * Like getByteValueById, but returns the third MONSTER field, the needed count. The short id
	 * is widened to int before comparing, so a key outside the short range never matches.
	 */
	public int getByteValueByIntKey(int key)
	{
		byte bval = -1;
		if(this.type != MONSTER)
		{
			return bval;
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream(this.data);
		DataInputStream dis = new DataInputStream(bais);
		try
		{
			
			int taskId = dis.readShort();
			dis.readUTF();
			byte value = dis.readByte();
			if(taskId != key)
			{
				return bval;
			}
			bval = value;
			
			return bval;
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			Layout.closeQuietly((InputStream) dis);
			Layout.closeQuietly(bais);
		}
		return bval;
	}
	
    /**
     * GETITEM counterpart: compares the leading int item id with key and returns the needed-count
     * short, else -1.
     */
    public final int getShortValueById(int key)
    {
       short ival = -1;
        if (this.type != GETITEM)
        {
            return ival;
        }
        
        ByteArrayInputStream bais = new ByteArrayInputStream(this.data);
        DataInputStream dis = new DataInputStream(bais);
        try
        {

            int taskId = dis.readInt();
            dis.readUTF();
            short value =dis.readShort();
            if(taskId != key)
            {
                return ival;
            }
            ival = value;
         
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            Layout.closeQuietly((InputStream) dis);
            Layout.closeQuietly(bais);
        }
        return ival;
    }
    
    /**
	 * 获得string描述
	 * string：达到[等级XX/需要等级XXX]
	 */
	public String describeRequirement()
	{
		// Text for a LEVEL condition. When the player's level is at least the stored level, the
		// plain level and the achieved label appear. Otherwise the level is wrapped in the color
		// markup strings and the not-achieved label is used. Example: stored 10 and player level
		// 12 give the achieved form, while player level 8 gives the colored one.
		if(type != LEVEL)
		{
			return null;
		}
		String result = null;
		
		ByteArrayInputStream bais=new ByteArrayInputStream(data);
		DataInputStream dis=new DataInputStream(bais);
		try 
		{	
			PlayerCharacter player = GameState.instance.player;
			
			byte lvl=dis.readByte();
			String xuanz= MainActivity.instance.getString(R.string.level_required);
			String xuanz1= MainActivity.instance.getString(R.string.lvchn);
			String xuanz2= MainActivity.instance.getString(R.string.left_brackets);
			String xuanz3= MainActivity.instance.getString(R.string.right_brackets);
			String xuanz4= MainActivity.instance.getString(R.string.achieve);
			String xuanz5= MainActivity.instance.getString(R.string.color_sharp);
			String xuanz6= MainActivity.instance.getString(R.string.color_red);
			String xuanz7= MainActivity.instance.getString(R.string.not_achieve);
			
			if(player.level>=lvl)
			{
				result=xuanz+" "+lvl+" "+xuanz1+xuanz2+xuanz4+xuanz3;
			}
			else
			{
				result=xuanz+" "+xuanz5+xuanz6+lvl+" "+xuanz5+xuanz1+xuanz2+xuanz7+xuanz3;
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			Layout.closeQuietly((InputStream) dis);
			Layout.closeQuietly(bais);
		}
		return result;
	}
	
	/**
	 * 获得string描述
	 * string：等级XX
	 */
	public String describeLevel()
	{
		if(type != LEVEL)
		{
			return null;
		}
		String result = null;
		
		ByteArrayInputStream bais=new ByteArrayInputStream(data);
		DataInputStream dis=new DataInputStream(bais);
		try 
		{	
			PlayerCharacter player = GameState.instance.player;
			
			// Only the first payload byte is read. The result is the level-required label, the
			// level, the unit label and a trailing space.
			byte lvl=dis.readByte();
			
			String xuanz=MainActivity.instance.getString(R.string.level_required);
			String xuanz1=MainActivity.instance.getString(R.string.lvchn);
			if(player.level>=lvl)
			{
				result=xuanz+" "+lvl+" "+xuanz1+" ";
			}
			else
			{
				result=xuanz+" "+lvl+" "+xuanz1+" ";
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			Layout.closeQuietly((InputStream) dis);
			Layout.closeQuietly(bais);
		}
		return result;
	}
	
	/**
	 * 猎取string描述
	 * string：消耗XX/拥有XX[已达到]
	 */
	public String describeEliminate()
	{
		// Reads all four MONSTER fields. The current count comes from the payload itself, not from
		// live player state.
		if(type != MONSTER)
		{
			return null;
		}
		String condition=null;
		ByteArrayInputStream bais=new ByteArrayInputStream(data);
		DataInputStream dis=new DataInputStream(bais);
		try 
		{
			
			short mId=dis.readShort();
			String mName=dis.readUTF();
			byte needACount=dis.readByte();
			byte myCount=dis.readByte();
			String xuanz=MainActivity.instance.getString(R.string.eliminate);
			StringBuffer sb=new StringBuffer(xuanz);
			
			String xuanz1=MainActivity.instance.getString(R.string.color_sharp);
			String xuanz2=MainActivity.instance.getString(R.string.color_red);
			String xuanz3=MainActivity.instance.getString(R.string.color_sharp);
			sb.append(" "+xuanz1+xuanz2+mName+xuanz3);
			// Once reached, the shown count is capped at the needed count. Needed 5 and current 7
			// show 5/5 with the achieved label, while current 3 shows 3/5 with the not-achieved
			// label.
			if(myCount>=needACount)
			{
				String xuanz4=MainActivity.instance.getString(R.string.color_sharp);
				String xuanz5=MainActivity.instance.getString(R.string.color_gray);
				String xuanz6=MainActivity.instance.getString(R.string.slash);
				String xuanz7=MainActivity.instance.getString(R.string.left_brackets);
				String xuanz8=MainActivity.instance.getString(R.string.achieve);
				String xuanz9=MainActivity.instance.getString(R.string.right_brackets);
				String xuanz10=MainActivity.instance.getString(R.string.color_sharp);
				sb.append(" "+xuanz4+xuanz5+needACount+xuanz6+needACount+xuanz7+xuanz8+xuanz9+xuanz10+" ");
				
			}
			else
			{
				String xuanz11=MainActivity.instance.getString(R.string.color_sharp);
				String xuanz12=MainActivity.instance.getString(R.string.color_gray);
				String xuanz13=MainActivity.instance.getString(R.string.slash);
				String xuanz14=MainActivity.instance.getString(R.string.left_brackets);
				String xuanz15=MainActivity.instance.getString(R.string.not_achieve);
				String xuanz16=MainActivity.instance.getString(R.string.right_brackets);
				String xuanz17=MainActivity.instance.getString(R.string.color_sharp);
				sb.append(" "+xuanz11+xuanz12+myCount+xuanz13+needACount+xuanz14+xuanz15+xuanz16+xuanz17+" ");
			}
			
			condition=sb.toString();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			Layout.closeQuietly((InputStream) dis);
			Layout.closeQuietly(bais);
		}
		return condition;
	}
	
	/**
	 * 猎取string描述
	 * string：消耗XX/拥有XX
	 */
	public String describeEliminateShort()
	{
		// Uses the same fields as describeEliminate, without color markup or the achieved labels.
		// The count is capped the same way, so needed 4 and current 6 show 4/4.
		if(type != MONSTER)
		{
			return null;
		}
		String condition=null;
		ByteArrayInputStream bais=new ByteArrayInputStream(data);
		DataInputStream dis=new DataInputStream(bais);
		try 
		{
			
			short mId=dis.readShort();
			String mName=dis.readUTF();
			byte needCount=dis.readByte();
			byte myCount=dis.readByte();
			String xuanz=MainActivity.instance.getString(R.string.eliminate);
			StringBuffer sb=new StringBuffer(xuanz);
			sb.append(" "+mName);
			if(myCount>=needCount)
			{
				
				String xuanz5=MainActivity.instance.getString(R.string.slash);
				sb.append(" "+needCount+xuanz5+needCount+" ");
			}
			else
			{
				String xuanz6=MainActivity.instance.getString(R.string.slash);
				sb.append(" "+myCount+xuanz6+needCount+" ");
			}
			condition=sb.toString();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			Layout.closeQuietly((InputStream) dis);
			Layout.closeQuietly(bais);
		}
		return condition;
	}
	
	/**
	 * 获得string描述
	 * string：获得XX/拥有XX[已达到]
	 */
	public String describeGet()
	{
		// Unlike the MONSTER text, the owned count is computed live by the player's sumCount for
		// the item id rather than read from the payload.
		if(type != GETITEM)
		{
			return null;
		}
		String condition=null;
		ByteArrayInputStream bais=new ByteArrayInputStream(data);
		DataInputStream dis=new DataInputStream(bais);
		try 
		{
			
			int mId=dis.readInt();
			String mName=dis.readUTF();
			short countNeed=dis.readShort();
			int countMine = GameState.instance.player.sumCount(mId);

			String xuanz=MainActivity.instance.getString(R.string.get);
			String xuanz1=MainActivity.instance.getString(R.string.color_sharp);
			String xuanz2=MainActivity.instance.getString(R.string.color_red);
			String xuanz3=MainActivity.instance.getString(R.string.color_sharp);
			StringBuffer sb=new StringBuffer(xuanz);
			
			sb.append(" "+xuanz1+xuanz2+mName+xuanz3);
			// Capped like the elimination text: need 10 and own 12 show 10/10 as achieved, while
			// own 4 shows 4/10 as not achieved.
			if(countMine>=countNeed)
			{
				String xuanz4=MainActivity.instance.getString(R.string.color_sharp);
				String xuanz5=MainActivity.instance.getString(R.string.color_gray);
				String xuanz16=MainActivity.instance.getString(R.string.slash);
				String xuanz7=MainActivity.instance.getString(R.string.left_brackets);
				String xuanz8=MainActivity.instance.getString(R.string.achieve);
				String xuanz9=MainActivity.instance.getString(R.string.right_brackets);
		        String xuanz10=MainActivity.instance.getString(R.string.color_sharp);
				sb.append(" "+xuanz4+xuanz5+countNeed+xuanz16+countNeed+xuanz7+xuanz8+xuanz9+xuanz10);
			}
			else
			{
				String xuanz11=MainActivity.instance.getString(R.string.color_sharp);
				String xuanz12=MainActivity.instance.getString(R.string.color_gray);
				String xuanz13=MainActivity.instance.getString(R.string.slash);
				String xuanz14=MainActivity.instance.getString(R.string.left_brackets);
				String xuanz15=MainActivity.instance.getString(R.string.not_achieve);
				String xuanz16=MainActivity.instance.getString(R.string.right_brackets);
				String xuanz17=MainActivity.instance.getString(R.string.color_sharp);
				sb.append(" "+xuanz11+xuanz12+countMine+xuanz13+countNeed+xuanz14+xuanz15+xuanz16+xuanz17);
			}
			
			condition=sb.toString();
			
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			Layout.closeQuietly((InputStream) dis);
			Layout.closeQuietly(bais);
		}
		return condition;
	}
	
	/**
	 * 猎取string描述
	 * string：获得XX/拥有XX
	 */
	public String describeGetShort()
	{
		// Plain form of describeGet, using the same live count and the same cap.
		if(type != GETITEM)
		{
			return null;
		}
		String condition=null;
		ByteArrayInputStream bais=new ByteArrayInputStream(data);
		DataInputStream dis=new DataInputStream(bais);
		try 
		{
			
			int mId=dis.readInt();
			String mName=dis.readUTF();
			short countNeed=dis.readShort();
			int countMine = GameState.instance.player.sumCount(mId);
			
            String xuanz=MainActivity.instance.getString(R.string.get);
            StringBuffer sb=new StringBuffer(xuanz);
            
			sb.append(" "+mName);
			if(countMine>=countNeed)
			{
				String xuanz10=MainActivity.instance.getString(R.string.slash);
				sb.append(" "+countNeed+xuanz10+countNeed+" ");
			}
			else
			{
				String xuanz10=MainActivity.instance.getString(R.string.slash);
				sb.append(" "+countMine+xuanz10+countNeed+" ");
			}
			condition=sb.toString();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			Layout.closeQuietly((InputStream) dis);
			Layout.closeQuietly(bais);
		}
		return condition;
	}

	/**
	 * 获得string描述
	 * string：达到[前置任务：XXXX[已完成/未完成]]
	 */
	public String describePreMission()
	{
		if(type != PREQUEST)
		{
			return null;
		}
		String result = null;
		
		ByteArrayInputStream bais=new ByteArrayInputStream(data);
		DataInputStream dis=new DataInputStream(bais);
		try 
		{	
			short preQuestId=dis.readShort();
			String preQuestName = dis.readUTF();
			// Treats the prerequisite as met when findQuest returns a non-null quest for the id.
			// This is a different test from the isQuestDone check in describeMission, and the
			// labels use accepted and not-accepted wording to match.
			boolean ok = GameState.findQuest(preQuestId) != null;
			
			String xuanz=MainActivity.instance.getString(R.string.pre_mission);
			String xuanz1=MainActivity.instance.getString(R.string.color_sharp);
			String xuanz2=MainActivity.instance.getString(R.string.color_red);
			String xuanz3=MainActivity.instance.getString(R.string.color_sharp);
			String xuanz4=MainActivity.instance.getString(R.string.left_brackets);
			String xuanz5=MainActivity.instance.getString(R.string.has_accept);
			String xuanz6=MainActivity.instance.getString(R.string.right_brackets);
			String xuanz7=MainActivity.instance.getString(R.string.not_accept);
			
			if(ok)
			{
			  result = xuanz+ " "+preQuestName+" "+xuanz4+xuanz5+xuanz6;
			}
			else
			{
			  result = xuanz+" "+xuanz1+xuanz2+preQuestName+" "+xuanz3+xuanz4+xuanz7+xuanz6;
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			Layout.closeQuietly((InputStream) dis);
			Layout.closeQuietly(bais);
		}
		return result;
	}
	
	/**
	 * 获得string描述
	 */
	public String describePreMissionShort()
	{
		if(type != PREQUEST)
		{
			return null;
		}
		String result = null;
		
		ByteArrayInputStream bais=new ByteArrayInputStream(data);
		DataInputStream dis=new DataInputStream(bais);
		try 
		{	
			short preQuestId=dis.readShort();
			// Returns the stored quest name with a space on each side.
			String preQuestName = dis.readUTF();
			boolean ok = GameState.findQuest(preQuestId) != null;
			
			if(ok)
			{
				result = " "+preQuestName+" ";
			}
			else
			{
				result = " "+preQuestName+" ";
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			Layout.closeQuietly((InputStream) dis);
			Layout.closeQuietly(bais);
		}
		return result;
	}
	
	/**
	 * 获得string描述
	 * string：达到[前置任务：XXXX[已完成/未完成]]
	 */
	public String describeMission()
	{
		// Same layout and text shape as describePreMission, but completion comes from
		// GameState.isQuestDone and the achieved or not-achieved labels are used.
		if(type != COMPLETEDQUEST)
		{
			return null;
		}
		String result = null;
		ByteArrayInputStream bais=new ByteArrayInputStream(data);
		DataInputStream dis=new DataInputStream(bais);
		try 
		{	
			short preQuestId=dis.readShort();
			String preQuestName = dis.readUTF();
			boolean ok = GameState.isQuestDone(preQuestId);
			
			String xuanz=MainActivity.instance.getString(R.string.pre_mission);
			String xuanz1=MainActivity.instance.getString(R.string.color_sharp);
			String xuanz2=MainActivity.instance.getString(R.string.color_red);
			String xuanz3=MainActivity.instance.getString(R.string.color_sharp);
			String xuanz4=MainActivity.instance.getString(R.string.left_brackets);
			String xuanz5=MainActivity.instance.getString(R.string.achieve);
			String xuanz6=MainActivity.instance.getString(R.string.right_brackets);
			String xuanz7=MainActivity.instance.getString(R.string.not_achieve);
			
			if(ok)
			{
			  result = xuanz+ " "+preQuestName+" "+xuanz4+xuanz5+xuanz6;
			}
			else
			{
			result = xuanz+" "+xuanz1+xuanz2+preQuestName+" "+xuanz3+xuanz4+xuanz7+xuanz6;
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			Layout.closeQuietly((InputStream) dis);
			Layout.closeQuietly(bais);
		}
		return result;
	}
	
	/**
	 * 获得string描述
	 */
	public String describeMissionShort()
	{
		if(type != COMPLETEDQUEST)
		{
			return null;
		}
		String result = null;
		
		ByteArrayInputStream bais=new ByteArrayInputStream(data);
		DataInputStream dis=new DataInputStream(bais);
		try 
		{	
			short preQuestId=dis.readShort();
			String preQuestName = dis.readUTF();
			// Returns the stored quest name with a space on each side.
			boolean ok = GameState.isQuestDone(preQuestId);
			
			if(ok)
			{
				result = " "+preQuestName+" ";
			}
			else
			{
				result = " "+preQuestName+" ";
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			Layout.closeQuietly((InputStream) dis);
			Layout.closeQuietly(bais);
		}
		return result;
	}
	
   @Override
public Object clone()
   {
   	// Delegates to copy(), so a clone gets its own copy of the payload array when there is one.
   	return this.copy();
   }
   
   /**
    * Private, so instances come only from read() or copy(), which fill in the other fields.
    */
   private Condition(byte type)
   {
       this.type = type;
   }
	
	public Condition copy()
	{
		Condition c = new Condition(type);
		c.length = length;
		c.invert = invert;
		// The payload is copied into a new array, so changes to one condition's bytes do not show
		// in the other. A null payload stays null in the copy.
		if(data != null && data.length >= 0)
		{
			c.data = new byte[data.length];
			System.arraycopy(data, 0, c.data, 0, data.length);
		}
		
		return c;
	}
	
	/**
	 * 判断玩家是否满足该检测条件
	 */
	public boolean isSatisfied()
	{
		// Starts false, so a type with no matching case yields false before inversion.
		boolean ret = false;
		// Two independent streams over the same payload. The DATE case reads from this one and
		// every other case reads from the second, and each starts at offset zero.
		ByteArrayInputStream outerBais=new ByteArrayInputStream(data);
		DataInputStream outerDis=new DataInputStream(outerBais);
		try
		{
			PlayerCharacter myCharacter = GameState.instance.player;
			ByteArrayInputStream iary = new ByteArrayInputStream(this.data);
			DataInputStream dis = new DataInputStream(iary);
			// Each case reads only the leading fields it needs and ignores any trailing bytes.
			// Most cases are at-least checks against the player's current stats.
			switch(type)
			{
			case ALWAYS:
			{
				ret = true;
				break;
			}
			case LEVEL:
			{
				byte minlevel=dis.readByte();
				

				ret = myCharacter.level >= minlevel;
				break;
			}
			case MONSTER:
			{
				dis.readShort();
				dis.readUTF();
				byte needCount=dis.readByte();
				// Satisfied when the current count stored in the payload reaches the needed count;
				// for example, needed 5 and stored 5 give true.
				ret = dis.readByte() >= needCount;
				break;
			}
			case PLAYEREXP:
			{
				int playerRemainExp=dis.readInt();
				
				
				
				ret = myCharacter.experience >= playerRemainExp;
				break;
			}
			case VALIDEXP:
			{
				short RemainExp=dis.readShort();
				
				
				
				ret = myCharacter.validExp >= RemainExp;
				break;
			}
			case PLAYERPROFESSION:
			{
				byte needProfessionId=dis.readByte();
				// Exact match, not a threshold.
				boolean f = myCharacter.subIndex == needProfessionId;
				ret = f;
				break;
			}
			case CREDIT:
			{
				int Credit=dis.readInt();
				
				
				
				ret = myCharacter.fame >= Credit;
				break;
			}
			case SKILLEXP:
			{
				int remainSkillExp=dis.readInt();
				
				
				
				ret = myCharacter.getSkillExp() >= remainSkillExp;
				break;
			}
			case ENERGY:
			{
				short remainEnergy=dis.readShort();
				
				
				
				ret = myCharacter.currentEnergy >= remainEnergy;
				break;
			}
			case GETITEM:
			{
				int getItemID=dis.readInt();
				String name = dis.readUTF();
				short needCount=dis.readShort();
				
				
				
				// The item count comes live from the player, so this result changes as items are
				// gained or spent.
				int count = GameState.instance.player.sumCount(getItemID);
				ret = count >= needCount;
				break;
			}
			case USEABLEELIXIR:
			{
				int needElixirId=dis.readInt();
				dis.readUTF();
				
				ret = GameState.instance.player.hasUsableElixir(needElixirId);
				break;
			}
			case COMPLETEDQUEST:
			{
				short needCompletedQuestId=dis.readShort();
				dis.readUTF();
				
				
				ret = GameState.isQuestDone(needCompletedQuestId);
				break;
			}
			case JOBCOEFFICIENT:
			{
				short jobCoeffience=dis.readShort();
				ret = myCharacter.jobCoefficient >= jobCoeffience;
				break;
			}
			case PREQUEST:
			{
				short needPreQuestId=dis.readShort();
				dis.readUTF();
				
				
				
				// Only requires that the quest is found in GameState, not that it is done.
				ret = GameState.findQuest(needPreQuestId) != null;
				break;
			}
			case ATTRIBUTE:
			{
				short attribute=dis.readShort();
				dis.readUTF();
				
				
				
				// Equality with GameState.firstQuestId(), not a threshold.
				ret = attribute == GameState.firstQuestId();
				break;
			}
			case DATE:
			{			
				// this case reads from the first stream over the same data
				byte month = outerDis.readByte();
				// The month is compared with Calendar.MONTH, which is zero-based, so payload
				// months run from 0 for January. Example with month 2 and day 15: the 10th of
				// Calendar month 2 fails, the 15th passes, any day of month 3 passes and month 1
				// fails. The year is not checked, so the result goes back to false at the start of
				// each year.
				byte day = outerDis.readByte();

				MainActivity mainActivity = MainActivity.instance;
				UcInitState init = GameResources.toaster;
				// The time zone id comes from a string resource, so the calendar fields depend on
				// that resource rather than on the device's zone.
				String countryZone = mainActivity
						.getString(R.string.gmt_time);
				
				// server time = stored server time + time elapsed locally since sync
				Calendar ru = Calendar.getInstance(TimeZone.
				getTimeZone(countryZone));
				// Example: a server time of 1,000,000 ms recorded at local 400,000 ms, read when
				// local time is now 700,000 ms, gives 1,300,000 ms.
				long lTime = GameState.serverTimeMillis + System.currentTimeMillis()
						- GameState.syncTimeMillis;
				Date date = new Date(lTime);
				ru.setTime(date);			

				if((ru.get(Calendar.MONTH) == month && ru.get(Calendar.DAY_OF_MONTH) >= day)
						|| ru.get(Calendar.MONTH) > month)
				{
					ret = true;
				}
				else
				{
					ret = false;
				}
				break;
			}	
			case TIME:
			{			
				byte hour = dis.readByte();
				byte minute = dis.readByte();
				MainActivity mainActivity = MainActivity.instance;
				UcInitState init = GameResources.toaster;
				String countryZone = mainActivity
						.getString(R.string.gmt_time);
				
				Calendar ru = Calendar.getInstance(TimeZone.
				getTimeZone(countryZone));
				long lTime = GameState.serverTimeMillis + System.currentTimeMillis()
						- GameState.syncTimeMillis;
				Date date = new Date(lTime);
				ru.setTime(date);		
				
				// With hour 20 and minute 30, 20:29 fails, 20:30 and 21:05 pass, and 03:00 fails,
				// so the condition is true only from that time until midnight.
				if((ru.get(Calendar.HOUR_OF_DAY) == hour && ru.get(Calendar.MINUTE) >= minute)
						|| ru.get(Calendar.HOUR_OF_DAY) > hour)
				{
					ret = true;
				}
				else
				{
					ret = false;
				}
				break;
			}	
			case CHILDSTATE:	
			{
				// No payload bytes are read for this case or the next.
				ret = myCharacter.childState == 1;
				break;
			}
			case HASCHILD:
			{			
				
				ret = myCharacter.childCount > 0;
				break;
			}
			case CONDONCE:
			{			
				
				byte money = dis.readByte();
				// Compares a counter kept in GameState with the stored byte threshold.
				ret = GameState.onceCount >= money;
				break;
			}
			case CAPTURECHILD:
			{			
				
				byte member = dis.readByte();
				ret = myCharacter.hasCapturedChild(member);
				break;
			}
			case ATK:
			{			
				
				int AttackCost = dis.readInt();
				
				ret = myCharacter.attack >= AttackCost;
				break;
			}
			case DEF:
			{			
			
				int DefenseCost = dis.readInt();
				
				ret = myCharacter.defense >= DefenseCost;
				break;
			}
			case AGI:
			{			
				
				short AgilityConst = dis.readShort();
				
				ret = myCharacter.agility >= AgilityConst;
				break;
			}
			case LUK:
			{			
				
				short LuckConst = dis.readShort();
				
				ret = myCharacter.luck >= LuckConst;
				break;
			}
			case CHILDINTROLLED:
			{			
				ret = myCharacter.isChildEnrolled() || myCharacter.isChildEnrolling();
				break;
			}
			case CHILDARCHEAGE:
			{			
				// Reads the short directly from the payload array at offset 0 through Layout,
				// rather than through the stream.
				short strkey=Layout.readShort(data,0);
				ret = myCharacter.checkChildArcheAge(strkey);
				break;
			}
		
			}
			Layout.closeQuietly((InputStream) dis);
			Layout.closeQuietly(iary);
			
			// Inversion is applied only after a normal read. The catch returns false directly, so
			// an inverted condition whose payload is too short still reports false.
			ret = invert == 0 ? ret : !ret;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			Layout.closeQuietly(outerBais);
			Layout.closeQuietly((InputStream) outerDis);
		}
		return ret;
	}
	
}
