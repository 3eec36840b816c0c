// Stands in for com.a.a.r, an obfuscated animator update listener (NineOldAndroids style): k calls a()
// on every frame of the animation.
package com.a.a;

public interface r {
	void a();
}
