/*
 * Launch activity built on the QuickSDK Unity proxy activity; it adds no startup work and supplies
 * the product key and code the parent asks for.
 */
package com.torviLia.war3country;

import android.os.Bundle;

import com.quicksdk.unity.QuickUnityPlayerproxyActivity;

public class MainActivity extends QuickUnityPlayerproxyActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
    }

    /** 你的游戏productKey */
	@Override
	public String getProductKey() {
		return "YOUR_PRODUCT_KEY";
	}

	/** 你的游戏productCode */
	@Override
	public String getProductCode() {
		return "YOUR_PRODUCT_CODE";
	}
}
