// Stand-in for Minecraft: holds only what this mod calls.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
