// Stand-in for the maker's repackaged Glide transition type.
package com.baijiayun.glide.request.transition;

public interface Transition<R> {
}
