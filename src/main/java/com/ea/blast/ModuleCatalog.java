package com.ea.blast;

/*
 * Ids of the input modules; each keyboard module registers itself under its id (KeyboardAndroid).
 */
public final class ModuleCatalog
{
    public static final int kModuleTypeIdPhysicalKeyboard = 1;
    public static final int kModuleTypeIdVirtualKeyboard  = 2;

    private ModuleCatalog()
    {
    }
}
