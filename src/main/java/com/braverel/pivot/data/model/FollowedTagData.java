/*
 * Models one followed tag together with its notifications, split into groups. deserializeFrom
 * reads the tag's equipment summary first, then each group, stamping every group with that
 * equipment id and every notification with its group id. Once loaded, the object answers lookups
 * by notification or group id, steps between neighbouring groups, sums counts and takes in or
 * removes notifications. All of these walk the same mNotificationGroups list in its stored order.
 */
package com.braverel.pivot.data.model;

import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.parser.response.IDeserializable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowedTagData implements IDeserializable
{
	/**
	 * One group of notifications sharing a single type, filled either from JSON by deserializeFrom
	 * or piece by piece through the setters; its list keeps the latest notification at index 0.
	 */
	public static class OSPNotificationGroup implements IDeserializable
	{
		@Override
        public void deserializeFrom(final JSONObject jObject) throws JSONException
        {
            // A null object leaves every field untouched, but a missing key makes the org.json
            // getters throw JSONException.
            if (jObject == null)
            {
                return;
            }

            mGroupId = jObject.getString("groupId");
            mGroupName = jObject.getString("groupName");
            mNotificationType = jObject.getInt("notificationType");
            mNotificationCount = jObject.getInt("totalNotificationCount");

            // The group id must already be set here, since each parsed notification is stamped
            // with it.
            deserializeNotificationList(jObject);
        }

		public String getEquipmentId()
		{
			return mEquipmentId;
		}

		public String getGroupId()
		{
			return mGroupId;
		}
		
		public String getGroupName()
		{
			return mGroupName;
		}

		/**
		 * Index 0 counts as the latest, matching addNewNotification, which inserts new
		 * notifications at the front.
		 */
		public OSPNotification getLatestNotification()
		{
		    if (mLatestNotification == null || mLatestNotification.isEmpty())
		    {
		        return null;
		    }
			return mLatestNotification.get(0);
		}
		
		/**
		 * Any index outside 0..size-1 yields null instead of an exception.
		 */
		public OSPNotification getLatestNotificationByIndex(final int index)
		{
		    if (mLatestNotification == null || index < 0 || index >= mLatestNotification.size())
		    {
		        return null;
		    }
			return mLatestNotification.get(index);
		}
		
		public int getLatestNotificationCount()
		{
            if (mLatestNotification == null)
            {
                return 0;
            }
            return mLatestNotification.size();
		}

		public String getLatestNotificationId()
		{
            if (mLatestNotification == null || mLatestNotification.isEmpty())
            {
                return null;
            }
            return mLatestNotification.get(0).getNotificationId();
		}

		/**
		 * Returns the live list, so callers such as removeNotification change the group by editing
		 * it.
		 */
		public List<OSPNotification> getLatestNotificationList()
		{
		    return mLatestNotification;
		}

		public int getNotificationCount()
		{
			return mNotificationCount;
		}

		public int getNotificationType()
		{
			return mNotificationType;
		}
		
		/**
		 * Compares the server's total with how many are loaded: a total of 5 with 3 loaded gives
		 * true.
		 */
		public boolean haveMoreNotifications()
		{
			return (mNotificationCount > getLatestNotificationCount());
		}
		
		/**
		 * The group's read state is that of its latest notification alone; an empty group reports
		 * read.
		 */
		public boolean isRead()
		{
		    OSPNotification notification = getLatestNotification();
		    if (notification == null)
		    {
		        return true;
		    }
		    
			return notification.isRead();
		}

		public void setEquipmentId(String equipmentId)
		{
			this.mEquipmentId = equipmentId;
		}
		
		public void setGroupId(String groupId)
		{
			this.mGroupId = groupId;
		}
		
		public void setGroupName(String groupName)
		{
			this.mGroupName = groupName;
		}

		/**
		 * Only the latest notification is changed; on an empty group nothing happens.
		 */
		public void setIsRead(final boolean isRead)
		{
		    OSPNotification notification = getLatestNotification();
		    if (notification == null)
		    {
		        return;
		    }
		    
			notification.setReadStatus(isRead);
		}

		public void setLatestNotification(List<OSPNotification> notificationList)
		{
			mLatestNotification = notificationList;
		}
		
		public void setNotificationCount(int count)
		{
			mNotificationCount = count;
		}
		
		public void setNotificationType(int notificationType)
		{
			this.mNotificationType = notificationType;
		}

		private String mEquipmentId;
		@JsonProperty("groupId")
		private String mGroupId;
		@JsonProperty("groupName")
		private String mGroupName;
		@JsonProperty("latestNotifications")
		private List<OSPNotification> mLatestNotification;
		@JsonProperty("totalNotificationCount")
		private int mNotificationCount;
		@JsonProperty("notificationType")
		private int mNotificationType;

		/**
		 * Rebuilds the list from scratch, skipping entries for which
		 * OSPNotification.deserializeFromJson returns null; an array element that is not an object
		 * makes the cast throw ClassCastException.
		 */
		private void deserializeNotificationList(final JSONObject jObject) throws JSONException
		{
            final ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);

            final JSONArray jArray = jObject.getJSONArray("latestNotifications");
            mLatestNotification = new ArrayList<OSPNotification>();
            final int length = jArray.length();
            for (int i = 0; i < length; i++)
            {
                final JSONObject jTemp = (JSONObject) jArray.get(i);
                final OSPNotification temp = OSPNotification.deserializeFromJson(jTemp);
                if (temp == null)
                {
                    continue;
                }
                temp.setGroupId(mGroupId);
                mLatestNotification.add(temp);
            }		    
        }

	 
	}
	
	/**
	 * The tag must be parsed first, because the group pass reads its equipment id; a missing tag
	 * or notificationGroups key throws JSONException.
	 */
	@Override
    public void deserializeFrom(final JSONObject jObject) throws JSONException
    {
        deserializeEquipmentInfo(jObject.getJSONObject("tag"));
        deserializeNotificationGroupList(jObject);
    }
	
	/**
	 * Sums each group's totalNotificationCount rather than the loaded list sizes, so totals of 4
	 * and 2 give 6 even if only one notification per group is loaded.
	 */
	public int getAllNotificationCount()
	{
		int count = 0;
		if (mNotificationGroups == null || mNotificationGroups.isEmpty())
		{
			return count;
		}
		
		for (OSPNotificationGroup group : mNotificationGroups)
		{
			count += group.getNotificationCount();
		}
		
		return count;
	}

	/**
	 * Without tag info this falls back to StrUtil.EMPTYSTRING.
	 */
	public String getEquipmentId()
	{
        if (mTagInfo == null)
        {
            return StrUtil.EMPTYSTRING;
        }
        
	    return mTagInfo.getEquipmentId();
	}

	/**
	 * Groups are matched by group id. The result is null when there are fewer than two groups,
	 * when nothing matches, or when the match is the last group. For groups A, B, C, passing B
	 * returns C.
	 */
	public OSPNotificationGroup getNextNotificationGroup(final OSPNotificationGroup group)
	{
		if (mNotificationGroups == null || mNotificationGroups.size() <= 1)
		{
			return null;
		}
		
		for (int i = 0; i < mNotificationGroups.size(); ++i)
		{
			if (mNotificationGroups.get(i).getGroupId().equals(group.getGroupId()))
			{
				if (i >= (mNotificationGroups.size() - 1) || i < 0)
				{
					return null;
				}
				return mNotificationGroups.get(i + 1);
			}
		}
		
		return null;
	}

	/**
	 * Searches groups in list order and returns the first notification whose id matches.
	 */
	public OSPNotification getNotificationById(final String id)
	{
		if (StrUtil.isEmpty(id) || mNotificationGroups == null ||
				mNotificationGroups.isEmpty())
		{
			return null;
		}
		
		for (OSPNotificationGroup group : mNotificationGroups)
		{
			List<OSPNotification> notifications = group.getLatestNotificationList();
			if (notifications == null || notifications.isEmpty())
			{
				continue;
			}
			
			for (OSPNotification notification : notifications)
			{
				if (notification.getNotificationId().equals(id))
				{
					return notification;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Matches by exact group id and returns the first such group, or null for an empty id or an
	 * empty list.
	 */
	public OSPNotificationGroup getNotificationGroupByGroupId(final String groupId)
	{
	    if (StrUtil.isEmpty(groupId) || mNotificationGroups == null ||
                mNotificationGroups.isEmpty())
        {
            return null;
        }
        
        for (OSPNotificationGroup group : mNotificationGroups)
        {
            if (groupId.equals(group.getGroupId()))
            {
                return group;
            }
        }
        
        return null;
	}
	
	/**
	 * Same search as getNotificationById, but returns the group that holds the match.
	 */
	public OSPNotificationGroup getNotificationGroupByNotificationId(
	        final String notificationId)
	{
	    if (StrUtil.isEmpty(notificationId) || mNotificationGroups == null
	            || mNotificationGroups.isEmpty())
        {
            return null;
        }
	    
	    for (OSPNotificationGroup group : mNotificationGroups)
        {
            List<OSPNotification> notificationList = group.getLatestNotificationList();
            if (notificationList == null || notificationList.isEmpty())
            {
                continue;
            }
            
            for(OSPNotification notification : notificationList)
            {
                if (notification.getNotificationId().equals(notificationId))
                {
                    return group;
                }
            }
        }
	    
	    return null;
	}
	
	public List<OSPNotificationGroup> getNotificationGroups()
	{
	    return mNotificationGroups;
	}

	/**
	 * Builds a new list on each call, concatenating the groups in order and keeping each group's
	 * own order. Editing the result does not touch the groups' lists, though the notifications
	 * themselves are shared.
	 */
	public List<OSPNotification> getNotifications()
	{
		List<OSPNotification> notificationList = new ArrayList<OSPNotification>();
		
		if (mNotificationGroups == null || mNotificationGroups.isEmpty())
		{
			return notificationList;
		}
		
		for (OSPNotificationGroup group : mNotificationGroups)
		{
			if (group.getLatestNotificationList() == null)
			{
				continue;
			}
			notificationList.addAll(group.getLatestNotificationList());
		}
		
		return notificationList;
	}

	/**
	 * Mirror of getNextNotificationGroup: for groups A, B, C, passing B returns A, and passing A
	 * returns null.
	 */
	public OSPNotificationGroup getPreNotificationGroup(final OSPNotificationGroup group)
	{
		if (mNotificationGroups == null || mNotificationGroups.size() <= 1)
		{
			return null;
		}
		
		for (int i = 0; i < mNotificationGroups.size(); ++i)
		{
			if (mNotificationGroups.get(i).getGroupId().equals(group.getGroupId()))
			{
				if (i < 1)
				{
					return null;
				}
				return mNotificationGroups.get(i - 1);
			}
		}
		
		return null;
	}

	public EquipmentSummary getTagInfo()
	{
		return mTagInfo;
	}

	public String getTagNumber()
	{
        if (mTagInfo == null)
        {
            return StrUtil.EMPTYSTRING;
        }
        
		return mTagInfo.getTag();
	}

	/**
	 * Counts groups, not notifications: a group counts once when its latest notification is
	 * unread, however many others in it are unread.
	 */
	public int getUnreadNotificationCount()
	{
		int count = 0;
		
		if (mNotificationGroups == null)
		{
			return count;
		}
		
		for (OSPNotificationGroup group : mNotificationGroups)
		{
		    if (!group.isRead())
		    {
		        count++;
		    }
		}
		
		return count;
	}

	/**
	 * Groups are matched here by notification type, not by id, and the first group with the
	 * notification's type decides. True means that group is not the last, so a match at index 1 of
	 * 3 gives true.
	 */
	public boolean hasNextNotification(final OSPNotification notification)
	{
		if (mNotificationGroups == null || mNotificationGroups.size() <= 1)
		{
			return false;
		}
		
		for (int i = 0; i < mNotificationGroups.size(); ++i)
		{
			if (mNotificationGroups.get(i).getNotificationType() ==
					notification.getNotificationType())
			{
				return (i < (mNotificationGroups.size() - 1) && i >= 0);
			}
		}

		return false;
	}

	/**
	 * Uses the same type match; returns true when the matched group is not the first.
	 */
	public boolean hasPreNotification(final OSPNotification notification)
	{
		if (mNotificationGroups == null || mNotificationGroups.size() <= 1)
		{
			return false;
		}
		
		for (int i = 0; i < mNotificationGroups.size(); ++i)
		{
			if (mNotificationGroups.get(i).getNotificationType() ==
					notification.getNotificationType())
			{
				return (i >= 1);
			}
		}

		return false;
	}

	/**
	 * Finds the group by the notification's type, creating one when none exists, then inserts the
	 * notification at index 0 so it becomes the group's latest. An existing group's notification
	 * count is left unchanged.
	 */
	public void addNewNotification(final OSPNotification notification)
	{
	    if (notification == null)
	    {
	        return;
	    }
	    
	    OSPNotificationGroup group =
	            getNotificationGroupByType(notification.getNotificationType());
	    // A group created here is added to mNotificationGroups, so the notification is
	    // visible through this object.
	    if (group == null)
	    {
	        group = new OSPNotificationGroup();
	        group.setNotificationCount(1);
	        group.setNotificationType(notification.getNotificationType());
	        if (mNotificationGroups == null)
	        {
	            mNotificationGroups = new ArrayList<OSPNotificationGroup>();
	        }
	        mNotificationGroups.add(group);
	    }
	    
	    List<OSPNotification> notificationList = group.getLatestNotificationList();
	    // A group with no list gets a new one, which the following setLatestNotification stores in
	    // the group.
	    if(notificationList == null)
	    {
	        notificationList = new ArrayList<OSPNotification>();
	    }
	    
	    notificationList.add(0, notification);
	    group.setLatestNotification(notificationList);
	}

	/**
	 * Removes the first match from its group's live list, leaving the group's total count
	 * unchanged. Returning right after the removal keeps the for-each from continuing over the
	 * changed list.
	 */
	public OSPNotification removeNotification(final String id)
	{
		if (StrUtil.isEmpty(id) || mNotificationGroups == null ||
				mNotificationGroups.isEmpty())
		{
			return null;
		}
		
		for (OSPNotificationGroup group : mNotificationGroups)
		{
			List<OSPNotification> notifications = group.getLatestNotificationList();
			if (notifications == null || notifications.isEmpty())
			{
				continue;
			}
			
			for (OSPNotification notification : notifications)
			{
				if (notification.getNotificationId().equals(id))
				{
				    notifications.remove(notification);
					return notification;
				}
			}
		}
		
		return null;
		
	}
	
	/**
	 * Also returns straight after remove, because continuing the enhanced for loop over a modified
	 * ArrayList would throw ConcurrentModificationException.
	 */
	public OSPNotificationGroup removeNotificationGroup(final String id)
	{
	    if (StrUtil.isEmpty(id) || mNotificationGroups == null ||
	            mNotificationGroups.isEmpty())
        {
            return null;
        }
        
        for (OSPNotificationGroup group : mNotificationGroups)
        {
            if (id.equals(group.getGroupId()))
            {
                mNotificationGroups.remove(group);
                return group;
            }
        }
        
        return null;
	}

	/**
	 * Stores the given list itself; the other methods check for null before using it.
	 */
	public void setNotificationGroups(List<OSPNotificationGroup> notificationGroups)
	{
	    mNotificationGroups = notificationGroups;
	}

	public void setTagInfo(EquipmentSummary tagInfo)
	{
		mTagInfo = tagInfo;
	}
	
	private EquipmentSummary mTagInfo;
	/**
	 * Starts empty and is replaced by a new list on each deserializeFrom, so earlier groups are
	 * dropped when data is reloaded.
	 */
	private List<OSPNotificationGroup> mNotificationGroups =
	        new ArrayList<OSPNotificationGroup>();
	
	private OSPNotificationGroup getNotificationGroupByType(final int type)
	{
	    if (mNotificationGroups == null)
	    {
	        return null;
	    }
	    
	    for (OSPNotificationGroup group : mNotificationGroups)
	    {
	        if (group.getNotificationType() == type)
	        {
	            return group;
	        }
	    }
	    
	    return null;
	}
	
	private List<OSPNotification> getNotificationByType(final int type)
	{
	    if (mNotificationGroups == null)
	    {
	        return null;
	    }
	    
	    for (OSPNotificationGroup group : mNotificationGroups)
	    {
	        if (group.getNotificationType() == type)
	        {
	            return group.getLatestNotificationList();
	        }
	    }
	    
	    return null;
	}
	
	/**
	 * Jackson reads the tag into EquipmentSummary and ignores unknown properties. A parse failure
	 * surfaces as an unchecked RuntimeException wrapping the IOException, not as a JSONException.
	 */
	private void deserializeEquipmentInfo(final JSONObject jObject)
    {
        if (jObject == null)
        {
            return;
        }
        
        final ObjectMapper mapper = new ObjectMapper();
        mapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);

        try
        {
            mTagInfo = mapper.readValue(jObject.toString(), EquipmentSummary.class);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }
	
	/**
	 * Every group gets the same equipment id, taken from the tag parsed just before, or
	 * StrUtil.EMPTYSTRING if there was none.
	 */
	private void deserializeNotificationGroupList(final JSONObject jObject) throws JSONException
    {
        final ObjectMapper mapper = new ObjectMapper();
        mapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);

        final JSONArray jArray = jObject.getJSONArray("notificationGroups");
        mNotificationGroups = new ArrayList<OSPNotificationGroup>();
        final int length = jArray.length();
        String equipmentId = StrUtil.EMPTYSTRING;
        if (mTagInfo != null)
        {
        	equipmentId = mTagInfo.getEquipmentId();
        }
        for (int i = 0; i < length; i++)
        {
            final JSONObject jTemp = (JSONObject) jArray.get(i);
            final OSPNotificationGroup temp = new OSPNotificationGroup();
            temp.deserializeFrom(jTemp);
            temp.setEquipmentId(equipmentId);
            mNotificationGroups.add(temp);
        }
        
    }
}
