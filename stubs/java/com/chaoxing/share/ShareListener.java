// Stands in for Chaoxing's SDK share callback (com.chaoxing.share.ShareListener): gives what is to be shared.
package com.chaoxing.share;

import com.chaoxing.share.document.ShareBean;

public interface ShareListener {

	ShareBean getShareBean();
}
