// Stand-in for PageIndicatorView's AnimationType: how the selection moves between dots (only NONE is used).
package com.rd.animation.type;

public enum AnimationType {
    NONE
}
