// Stand-in for TaCZ's CommonAttachmentIndex: an attachment of a gun pack.
package com.tacz.guns.resource.index;

public class CommonAttachmentIndex {
}
