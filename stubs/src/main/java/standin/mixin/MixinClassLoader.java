// Stand-in for NeoForge: the mod loader's class loading, which applies the mods' mixins.
package standin.mixin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;
import org.slf4j.LoggerFactory;

/**
 * Loads the game's classes itself: those that the parent finds in a folder (the mod, the stand-ins and the
 * tests, as compiled), passing each through Mixin's transformer; all else (the JDK, the libraries' jars, this
 * package) comes from the parent. Before the first game class, it starts Mixin with the mixin configs that the
 * mods' META-INF/neoforge.mods.toml name, as the mod loader does. The tests run with it as the system class
 * loader (-Djava.system.class.loader in pom.xml); Host.main makes one for the interactive start.
 */
public class MixinClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static MixinClassLoader instance;
    private static boolean started;
    private static IMixinTransformer transformer;

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
        instance = this;
    }

    static MixinClassLoader get() {
        return instance;
    }

    /** Starts Mixin with the mods' configs, once; the client's mixins apply too (the client is in this process). */
    private static synchronized void start(ClassLoader resources) throws ReflectiveOperationException, IOException {
        if (started) return;
        started = true;
        List<String> configs = new ArrayList<>();
        for (URL toml : Collections.list(resources.getResources("META-INF/neoforge.mods.toml"))) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
                boolean mixins = false;
                for (String line : in.lines().map(String::trim).toList()) {
                    if (line.startsWith("[")) mixins = line.equals("[[mixins]]");
                    else if (mixins && line.startsWith("config")) configs.add(line.substring(line.indexOf('=') + 1).trim().replace("\"", ""));
                }
            }
        }
        if (configs.isEmpty()) return;
        System.setProperty("mixin.service", HostMixinService.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        configs.forEach(Mixins::addConfiguration);
        // Mixin leaves the move to its later phases to the platform that runs it.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        transformer = ((HostMixinService) MixinService.getService()).transformer();
        // (Its logger is made only here: as the system class loader, this class loads before logging can.)
        LoggerFactory.getLogger(MixinClassLoader.class).info("Mixin started with {}", configs);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL url = name.startsWith(MixinClassLoader.class.getPackageName() + ".") ? null
                        : getParent().getResource(name.replace('.', '/') + ".class");
                if (url == null || !url.getProtocol().equals("file")) return super.loadClass(name, resolve);
                try {
                    start(getParent());
                } catch (ReflectiveOperationException | IOException e) {
                    throw new IllegalStateException("Mixin did not start", e);
                }
                byte[] bytes;
                try (InputStream in = url.openStream()) {
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
