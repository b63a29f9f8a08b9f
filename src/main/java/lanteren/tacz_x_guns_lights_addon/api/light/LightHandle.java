package lanteren.tacz_x_guns_lights_addon.api.light;

import java.util.UUID;

/**
 * Handle to a spawned {@link ILightSource}, returned by
 * {@link lanteren.tacz_x_guns_lights_addon.api.GunsLightsAPI#spawn(ILightSource)}.
 *
 * <p>The handle only keeps the source's id and asks its owner about it, so a
 * handle kept after its source expired simply reports not alive.
 */
public final class LightHandle {

    /** The side that holds the sources; implemented by the internal light manager. */
    public interface IHandleOwner {
        boolean isAlive(UUID id);

        void remove(UUID id);
    }

    private final UUID id;
    private final IHandleOwner owner;

    public LightHandle(UUID id, IHandleOwner owner) {
        this.id = id;
        this.owner = owner;
    }

    /** Id of the source this handle points at. */
    public UUID getId() {
        return id;
    }

    /** True while the owner still holds a source under this id. */
    public boolean isAlive() {
        return owner.isAlive(id);
    }

    /** Removes the source; does nothing once it is gone. */
    public void remove() {
        owner.remove(id);
    }
}
