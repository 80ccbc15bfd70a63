// Stand-in for Mojang Brigadier: a true/false argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {
    }

    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    @Override
    public Boolean parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only a bare word is read in this stub; Brigadier also accepts a quoted "true" or
        // "false".
        String word = reader.readUnquotedString();
        if (word.equals("true") || word.equals("false")) {
            return word.equals("true");
        }
        reader.setCursor(start);
        throw new CommandSyntaxException("Invalid bool, expected true or false but found '" + word + "'");
    }
}
