/*
 * Plain record of a followed tag: its equipment and tag names, extra text, and notification
 * counters that start as all read with zero counts.
 */
package com.braverel.pivot.data.model;

import java.io.Serializable;

public class FollowedItem implements Serializable
{
    private static final long serialVersionUID = 5052880112222504521L;
    
    public String   _equipmentId;
    public String   _tagName;
    public String   _extraInfo;
    public boolean  _isAllNotificationRead = true;
    public int      _unReadCount           = 0;
    public int      _notificationsSize     = 0;
}
