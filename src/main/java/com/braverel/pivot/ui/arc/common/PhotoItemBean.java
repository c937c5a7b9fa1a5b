/*
 * Holds one stored file as an S3FileIdentifier, a display name and a UUID, with plain setters and
 * a name getter that fills in a missing name from the identifier.
 */
package com.braverel.pivot.ui.arc.common;

import com.braverel.pivot.common.DocumentManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.s3.S3FileIdentifier;

import java.io.Serializable;
import java.util.UUID;

/**
 * @Description:文件信息实体类
 */
public class  PhotoItemBean implements Serializable {

    private S3FileIdentifier resourceFileIdentifier; // 文件路径
    private String name; // 文件名称
    private UUID uuid;

    /**
     * Keeps the first non-empty value from this list: the stored name, the identifier's file name,
     * the file name of its local path, then its resource key. It caches that value in name, so
     * later identifier changes no longer affect the name. With no identifier, the stored value is
     * returned, possibly null.
     */
    public String getName() {
        if (null != resourceFileIdentifier) {
            if(StrUtil.isEmpty(name)){
                name = resourceFileIdentifier.getFileName();
            }
            if(StrUtil.isEmpty(name)&& !StrUtil.isEmpty(resourceFileIdentifier.getmLocalPath())){
                name = DocumentManager.getFileNameByPath(resourceFileIdentifier.getmLocalPath());
            }

            if(StrUtil.isEmpty(name)){
                name = resourceFileIdentifier.getResourceKey();
            }
        }
        return name;
    }

    public S3FileIdentifier getResourceFileIdentifier() {
        return resourceFileIdentifier;
    }
    public UUID getUuid(){
        return uuid;
    }

    public void setName(String name) {this.name = name;}

    public void setResourceFileIdentifier(S3FileIdentifier resourceFileIdentifier){this.resourceFileIdentifier = resourceFileIdentifier;}

    public void setUuid(UUID uuid){this.uuid = uuid;}
}
