stand-in media for the hotel server stub: live/11.ts
