package com.zennolor.psn.android.hdvcm.manager;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * sAES管理クラス
 * <p>
 * 本クラスは、動画通話サービス上の sAES暗号・復号処理に関する機能を実現します。
 * 暗号化された文字列を復号することができます。
 * </p>
 * <p>
 * 本クラスは、Singleton クラスです。アプリと本サービスの間のすべての interfaceクラスは、同一インスタンスを通して行う必要があります。
 * </p>
 */
public final class HdvcmSAesManager
{
    // 定数群
    /** AESブロックサイズ */
    private static final int AES_BLOCK_SIZE = 16;
    
    /** シングルトンインスタンス */
    private static HdvcmSAesManager instance;

    /** コンテキスト保持しておく */
    private static Context mContext;
    /**
     * Guards the single native session: open, encrypt or decrypt, then close must not interleave
     * between threads.
     */
    private ReentrantLock mSAesLock;
    
    /**
     * コンストラクタ
     * <p>
     * 本クラスは、Singleton クラスのため protectedアクセス権を設定しています。
     * </p>
     * 
     * @param pContext
     */
    protected HdvcmSAesManager(final Context pContext)
    {
        mSAesLock = new ReentrantLock();
        // The constructor stores the application context in a static field, so each new instance
        // replaces the context held for the class.
        mContext = pContext.getApplicationContext();
    }

    /**
     * HdvcmSAesManager 取得
     * <p>
     * 本クラスは、Singleton クラスです。アプリと本サービスの間のすべての interfaceクラスは、同一インスタンスを通して行う必要があります。
     * </p>
     * 
     * @param pContext
     * @return HdvcmSAesManager
     */
    public final synchronized static HdvcmSAesManager getInstance(final Context pContext)
    {
        // インスタンスチェック
        if (HdvcmSAesManager.instance == null)
        {
            // コンテキストは ApplicationContextを保持する
            Context context = pContext.getApplicationContext();
            // Created once under the class lock; later calls ignore their context argument and
            // return this instance.
            HdvcmSAesManager.instance = new HdvcmSAesManager(context);
        }
        return HdvcmSAesManager.instance;
    }
    
    /**
     * 文字列 暗号化
     * <p>
     * plainData の文字列を暗号化します。
     * </p>
     * 
     * @param plainData 文字列データ
     * @param seedData シードデータ
     * @return 暗号文字列（HEX値）
     */
    private String encryptSAesString(final String plainData, final String seedData)
    {
        mSAesLock.lock();
        
        try
        {
            int size = 0;
            byte[] data = null;
            byte[] seed = null;
            StringBuilder encStr = new StringBuilder();
            String retStr;

            // An empty seed returns null before any native call, and the public wrappers log that
            // as an error. A null seed or null data throws instead.
            if (0 == seedData.length())
            {
                return null;
            }

            seed = seedData.getBytes();
            data = plainData.getBytes();
            // Room for the length plus up to one block of padding, for example 20 chars gives
            // (20/16+1)*16 = 32 bytes. The bound uses the char count, while the native call is
            // passed bytes from the platform default charset.
            size = ((plainData.length() / AES_BLOCK_SIZE) + 1) * AES_BLOCK_SIZE;

            byte outData[] = new byte[size];

            // The seed must be opened before encrypting, and closeSAes below must pair with it.
            openSAesForSeedData(seed, seedData.length());
            // The plain length passed is the char count, not data.length, so multibyte text is
            // passed with a shorter length than its byte count.
            int encLength = encryptSAesForPlainData(data, plainData.length(), outData);
            
            String text = null;

            // Only the first encLength bytes are written as hex, so trailing unused buffer bytes
            // never appear in the output.
            for (byte ch : outData)
            {
                // 暗号化されたバイト数だけHEX化する
                if (encLength-- == 0)
                {
                    break;
                }

                // Each nibble is written separately so that every byte always gives exactly two
                // lowercase hex digits, for example 0x0A gives "0a".
                text = Integer.toHexString((ch & 0xf0) >> 4); // 上位ニブル
                encStr.append(text);

                text = Integer.toHexString((ch & 0x0f)); // 下位ニブル
                encStr.append(text);
            }

            retStr = new String(encStr);
            retStr = retStr.trim();

            // This is skipped if anything above throws, and the native session then stays open.
            closeSAes();

            return retStr;
        }
        finally
        {
            mSAesLock.unlock();
        }
    }

    /**
     * 文字列 復号化
     * <p>
     * encData の文字列を復号化します。
     * </p>
     * 
     * @param encData 暗号文字列
     * @param seedData シードデータ
     * @return 文字列データ
     */
    private String decryptSAesString(final String encData, final String seedData)
    {
        mSAesLock.lock();
        
        try
        {
            byte[] data = null;
            byte[] seed = null;
            String retStr = null;
            int result = 0;

            if (0 == seedData.length())
            {
                return null;
            }

            seed = seedData.getBytes();
            // Two hex chars make one byte. An odd length drops the last char.
            data = new byte[encData.length() / 2]; // HEX 2文字 = 1Byte
            // The output is sized from the hex length, so it is roughly twice the ciphertext size,
            // which is enough for the plaintext.
            byte[] outData = new byte[((encData.length() / AES_BLOCK_SIZE) + 1) * AES_BLOCK_SIZE];
            
            for (int rcv_str = 0, data_Num = 0; rcv_str < (encData.length() / 2); rcv_str++)
            {
                // A non-hex pair makes parseInt throw NumberFormatException, which passes out to
                // the caller.
                String push = encData.substring(data_Num, data_Num + 2);
                int pch = Integer.parseInt(push, 16);
                
                data[data_Num / 2] = (byte) pch;
                
                data_Num += 2;
            }
            
            openSAesForSeedData(seed, seedData.length());
            
            // A result of 0 means failure, and null is then returned.
            result = decryptSAesForEncryptData(data, encData.length() / 2, outData);
            if (0 != result)
            {
                try
                {
                    retStr = new String(outData, "UTF-8");
                    // trim strips trailing zero padding from the oversized buffer, and also any
                    // leading or trailing whitespace of the real text.
                    retStr = retStr.trim();
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
            
            closeSAes();
            
            return retStr;
        }
        finally
        {
            mSAesLock.unlock();
        }

    }

    /**
     * encryptString
     * <p>
     * 文字列を暗号化します。
     * </p>
     * 
     * @param pData 文字列データ
     * @param pSeed シード文字列
     * @return encryptString
     */
    public String getEncryptString(final String pData, final String pSeed)
    {
        String retStr = null;
        retStr = this.encryptSAesString(pData, pSeed);

        if (retStr == null)
        {
            Log.w("HdvcmSAesManager#getEncryptString() string encrypt Error.");
        }
        
        return retStr;
    }
    
    /**
     * encryptBoolean
     * <p>
     * boolean値を "YES" / "NO" として暗号化します。
     * </p>
     * 
     * @param pData boolean値
     * @param pSeed シード文字列
     * @return encryptBoolean
     */
    public String getEncryptBoolean(final boolean pData, final String pSeed)
    {
        String retStr = null;
        boolean data = pData;
        String work;

        if (data)
        {
            work = new String("YES");
        }
        else
        {
            work = new String("NO");
        }
        
        retStr = this.encryptSAesString(work, pSeed);

        if (retStr == null)
        {
            Log.w("HdvcmSAesManager#getEncryptBoolan() boolean encrypt Error.");
        }
        
        return retStr;
    }
    
    /**
     * encryptInteger
     * <p>
     * int値を文字列にして暗号化します。
     * </p>
     * 
     * @param pData int値
     * @param pSeed シード文字列
     * @return encryptInteger
     */
    public String getEncryptInteger(final int pData, final String pSeed)
    {
        String retStr = null;

        String work;
        
        work = String.valueOf(pData);
        
        retStr = this.encryptSAesString(work, pSeed);

        if (retStr == null)
        {
            Log.w("HdvcmSAesManager#getEncryptInteger() int encrypt Error.");
        }
        
        return retStr;
    }
    
    /**
     * decryptString
     * <p>
     * 暗号文字列を復号します。
     * </p>
     * 
     * @param pEncData 暗号文字列
     * @param pSeed シード文字列
     * @return decryptString
     */
    public String getDecryptString(final String pEncData, final String pSeed)
    {
        String retStr = null;
        retStr = this.decryptSAesString(pEncData, pSeed);
        
        if (retStr == null)
        {
            Log.w("HdvcmSAesManager#getDecryptString() string decrypt Error.");
        }
        
        return retStr;
    }
    
    /**
     * decryptBoolean
     * <p>
     * 暗号文字列を復号し、"YES" / "NO" を boolean値にします。
     * </p>
     * 
     * @param pEncData 暗号文字列
     * @param pSeed シード文字列
     * @return decryptBoolean
     * @throws IllegalArgumentException 引数エラー
     */
    public boolean getDecryptBoolean(final String pEncData, final String pSeed)
            throws IllegalArgumentException
    {
        boolean bRet = false;
        String retStr = null;
        retStr = this.decryptSAesString(pEncData, pSeed);

        if (retStr != null)
        {
            if (retStr.equals("YES"))
            {
                bRet = true;
            }
            else if (retStr.equals( "NO"))
            {
                bRet = false;
            }
            else
            {
                // Any decrypted text other than exactly "YES" or "NO" throws. A decrypt failure
                // instead logs and returns false.
                throw new IllegalArgumentException("DecryptBoolean Data is invalid ．");
            }
        }
        else
        {
            Log.w("HdvcmSAesManager#getDecryptBoolean() boolean decrypt Error.");
        }
        
        return bRet;
    }
    
    /**
     * decryptInteger
     * <p>
     * 暗号文字列を復号し、int値にします。
     * </p>
     * 
     * @param pEncData 暗号文字列
     * @param pSeed シード文字列
     * @return decryptInteger
     * @throws IllegalArgumentException 引数エラー
     */
    public int getDecryptInteger(final String pEncData, final String pSeed)
            throws IllegalArgumentException
    {
        int iRet = 0;

        String retStr = null;
        retStr = this.decryptSAesString(pEncData, pSeed);

        if (retStr != null)
        {
            // Non-numeric decrypted text throws NumberFormatException. A decrypt failure throws
            // IllegalArgumentException below.
            iRet = Integer.parseInt(retStr);
        }
        else
        {
            Log.w("HdvcmSAesManager#getDecryptInteger() int decrypt Error.");
            throw new IllegalArgumentException("DecryptInteger Data is invalid ．");
        }       
        return iRet;
    }
    
    
    /**
     * openSAes
     * 
     * @param seedData シードデータ
     * @param seedLength データ長
     */
    private native void openSAesForSeedData(byte[] seedData, int seedLength);

    /**
     * encryptSAes
     * 
     * @param plainData 暗号前データ
     * @param plainLength データ長
     * @param encryptData 暗号後データ（戻り値）
     * @return 暗号後データ長
     */
    private native int encryptSAesForPlainData(byte[] plainData, int plainLength, byte[] encryptData);

    /**
     * decryptSAes
     * 
     * @param encryptData 暗号後データ
     * @param encryptLength データ長
     * @param plainData 暗号前データ（戻り値）
     * @return 0: 失敗
     */
    private native int decryptSAesForEncryptData(byte[] encryptData, int encryptLength, byte[] plainData);

    /**
     * closeSAes
     */
    private native void closeSAes();


}
