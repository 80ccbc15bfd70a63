// Stand-in for Mojang Brigadier: holds the command tree, runs command lines and completes them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionException;

public class CommandDispatcher<S> {
    // The root is a nameless node that is never matched itself; only its children are.
    private final CommandNode<S> root = new LiteralCommandNode<>("", source -> true, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // This stub drops one trailing space before walking; real Brigadier keeps it, and a line
        // ending in a space after a complete command fails to parse.
        String line = input.endsWith(" ") ? input.substring(0, input.length() - 1) : input;
        Map<String, Object> arguments = new LinkedHashMap<>();
        Failure failure = new Failure();
        CommandNode<S> target = walk(root, new StringReader(line), source, arguments, failure);
        if (target == null) {
            throw new CommandSyntaxException(failure.message);
        }
        return target.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Real Brigadier has no complete method; completions there come from parse followed by
     * getCompletionSuggestions.
     */
    public List<String> complete(String input, S source) {
        int split = input.lastIndexOf(' ');
        String partial = input.substring(split + 1);
        List<Reached<S>> reached = new ArrayList<>();
        reach(root, new StringReader(split < 0 ? "" : input.substring(0, split)), source, new LinkedHashMap<>(),
                reached);
        Set<String> result = new LinkedHashSet<>();
        for (Reached<S> at : reached) {
            for (CommandNode<S> child : at.node().getChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                if (child instanceof LiteralCommandNode) {
                    if (child.getName().toLowerCase(Locale.ROOT).startsWith(partial.toLowerCase(Locale.ROOT))) {
                        result.add(child.getName());
                    }
                } else if (child instanceof ArgumentCommandNode<S, ?> argument
                        && argument.getCustomSuggestions() != null) {
                    suggest(argument.getCustomSuggestions(), new CommandContext<>(source, at.arguments()),
                            new SuggestionsBuilder(input, split + 1), result);
                }
            }
        }
        return new ArrayList<>(result);
    }

    // Finds the first path that consumes the rest of the line and ends at a command, filling its arguments.
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
            Failure failure) {
        int start = reader.getCursor();
        // Children are tried in order and the first full match wins. Real Brigadier, when the next
        // word matches a literal child, tries only that literal, and otherwise ranks all the
        // parses it finds.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                if (!matches(child, reader, childArguments)) {
                    continue;
                }
            } catch (CommandSyntaxException e) {
                failure.offer(start, e.getMessage());
                continue;
            }
            CommandNode<S> target = null;
            if (reader.canRead()) {
                target = walk(child, reader, source, childArguments, failure);
            } else if (child.getCommand() != null) {
                target = child;
            } else {
                failure.offer(reader.getString().length(), "Unknown or incomplete command: " + reader.getString());
            }
            if (target != null) {
                arguments.putAll(childArguments);
                return target;
            }
        }
        reader.setCursor(start);
        String word = reader.readUnquotedString();
        failure.offer(start, node == root ? "Unknown command: " + word
                : "Incorrect argument for command at '" + word + "'");
        return null;
    }

    // Collects every node (with its arguments) at which a path consuming the whole reader ends.
    private void reach(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
            List<Reached<S>> out) {
        if (!reader.canRead()) {
            out.add(new Reached<>(node, arguments));
            return;
        }
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                if (matches(child, reader, childArguments)) {
                    reach(child, reader, source, childArguments, out);
                }
            } catch (CommandSyntaxException e) {
                // this path does not exist
            }
        }
    }

    // A child matches when it reads its word(s) up to the end of the line or to a space, which is skipped.
    private boolean matches(CommandNode<S> child, StringReader reader, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!child.parse(reader, arguments)) {
            return false;
        }
        if (!reader.canRead()) {
            return true;
        }
        if (reader.peek() != ' ') {
            return false;
        }
        reader.skip();
        return true;
    }

    private void suggest(SuggestionProvider<S> provider, CommandContext<S> context, SuggestionsBuilder builder,
            Set<String> result) {
        try {
            for (Suggestion suggestion : provider.getSuggestions(context, builder).join().getList()) {
                result.add(suggestion.getText());
            }
        } catch (CommandSyntaxException | CompletionException e) {
            // a failing provider contributes nothing
        }
    }

    private record Reached<S>(CommandNode<S> node, Map<String, Object> arguments) {
    }

    // The error of the deepest failed attempt; the first one wins at equal depth.
    private static final class Failure {
        private int position = -1;
        private String message;

        private void offer(int position, String message) {
            if (position > this.position) {
                this.position = position;
                this.message = message;
            }
        }
    }
}
