package com.pelviria.ghapimodel;

import java.io.Serializable;

/**
 * An element of the user info's "jpHitInfo" list; nothing reads its content.
 */
public class UserJpHitInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
