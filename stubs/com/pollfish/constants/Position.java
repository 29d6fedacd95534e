// Stand-in for Pollfish's panel positions (com.pollfish.constants), a survey service not served here.
package com.pollfish.constants;

public enum Position
{
    TOP_LEFT
}
