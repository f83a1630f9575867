package com.mia.studio.kernel.compiler;

/**
 * Define contract used to load a {@link CompiledAction} from given loading context.
 */
public interface IActionLoader {

    /**
     * Create a {@link CompiledAction} from given action.
     * 
     * @param loadable
     *            whose compiledAction should be instantiated.
     * @throws IllegalArgumentException
     *             if given {@link Action} does not provide java informations.
     */
    void loadAction(Action loadable) throws IllegalArgumentException;

    /**
     * Unload the already instantiated {@link CompiledAction}.
     * 
     * @param loadable
     *            whose compiledAction should be removed or nullified.
     * @throws IllegalArgumentException
     *             if given {@link Action} does not provide java informations.
     */
    void unloadAction(Action loadable) throws IllegalArgumentException;

    /**
     * @return True if the loader is hot loading.
     */
    boolean isHotLoading();

    /**
     * Dispose any ressources attached to loader.
     */
    void dispose();
}
