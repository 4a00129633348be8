/*
 * Callers get a MetaInfo through create, which delegates to the subclass's createMetaInfo, so each
 * subclass decides what is built.
 */
package com.zennolor.psn.android.hdvcm.manager;

/**
 * ファクトリ
 */
public abstract class MetaInfoFactory {

    /**
     * 
     * @return MetaInfo
     */
    public MetaInfo create() {
        return this.createMetaInfo();
    }
    
    /**
     * @return MetaInfo
     */
    protected abstract MetaInfo createMetaInfo();
}
