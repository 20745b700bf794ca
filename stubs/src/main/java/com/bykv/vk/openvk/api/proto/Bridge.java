// Stand-in for the CSJ/GroMore SDK: marker type of its internal ad objects (only used in instanceof).
package com.bykv.vk.openvk.api.proto;

public interface Bridge {
}
