/*
 * Reuses all of NewBlackList's loading and matching, and reads news rows with a different column
 * layout.
 */
package com.evrovan.blacklist;

public class NewsBlackList extends NewBlackList
{
	/**
	 * Columns are 0 id, 1 key, 2 type, 3 rule, 4 group, 5 beijing and 6 extendhint. Any missing or
	 * non-numeric column rejects the row, and start and end times stay 0.
	 */
	@Override
	BlacklistEntry  getNewBlackRecord(String line, int matchRule)
	{
		System.out.println(line);
		if ( line==null )
		{
			return null;
		}
		String[] temp = line.split("\t");
		if (temp.length<5) {
			return null;
		}
		int mask  = -1;
		int rule  = -1;
		int group = -1;
		try
		{
			rule = Integer.parseInt(temp[3]);
			int type = Integer.parseInt(temp[2]);
			int extendhint = Integer.parseInt(temp[6]);
			int beijing = Integer.parseInt(temp[5]);
			group = Integer.parseInt(temp[4]);
			mask = getMaskFromFields(type, extendhint, beijing);
			
		}catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}

		if(group == NewBlackList.SEC_GROUP)
		{
			return null;
		}
		if(rule != matchRule)
		{
			return null;
		}
		long startTime = 0;
		long endTime   = 0;
		BlacklistEntry<String> ret = new BlacklistEntry<String>();
		ret.id = temp[0];
		ret.key = temp[1];
		ret.mask = mask;
		ret.rule = rule;
		ret.startTime = startTime;
		ret.endTime = endTime;
		return ret;
	}
}
