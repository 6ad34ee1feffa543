/*
 * Shows the hotline contact page. onCreate posts a contracts request and sets the title.
 * onResponse renders the returned Contract's HTML content in the details text view.
 */
package com.torneza.wuyitong.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.model.Contract;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;

public class ContractDetailsActivity extends NavigationBarActivity {

	private TextView details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_details);
		super.init();
		details = (TextView) id(R.id.details);
		AbstractApi.GsonRequest req = Api.getContracts();
		post(req, true);
		setTitle("热线电话");
	}
	
	
	@Override
	public void onResponse(Object data, int requestCode) {
		super.onResponse(data, requestCode);
		if(requestCode  == 27 && data != null && data instanceof Contract)
		{
			Contract c = (Contract)data;
			// The Spanned from Html.fromHtml is passed directly, so the TextView keeps formatting
			// such as bold text.
			details.setText(Html.fromHtml(c.getContent()));
		}
	}

}
