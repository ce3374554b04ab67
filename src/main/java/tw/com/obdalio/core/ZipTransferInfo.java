/*
 * Adds to TransferInfo a flag that UnzipAgent sets when extraction starts, so a second execute on
 * the same object returns early.
 */
package tw.com.obdalio.core;

import com.pelviria.networklibs.download.TransferInfo;

public class ZipTransferInfo extends TransferInfo {
    private boolean unziping;

    public ZipTransferInfo(int downloadType) {
        super(downloadType);
    }

    public boolean isUnziping() {
        return unziping;
    }

    public void setUnziping(boolean unziping) {
        this.unziping = unziping;
    }
}
